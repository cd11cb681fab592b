package com.sysazo.config.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Digest helpers over bytes, strings, files and whole directory trees; algorithm names are passed
 * to MessageDigest.getInstance.
 */
public class Hash {
    public static final String ALGORITHM_MD5 = "md5";
    public static final String ALGORITHM_SHA1 = "sha1";
    
    public static final String ALGORITHM_DEFAULT = "sha1";

    /**
     * Hash byte array with default algorithm
     * @param bytes - byte array to hash
     * @return byte array of hash
     * @throws HashException if exception occurs
     */
    public static byte[] forByteArray(final byte[] bytes) throws HashException {
        return forByteArray(bytes, ALGORITHM_DEFAULT);
    }

    /**
     * Hash byte array with specified algorithm
     * @param bytes - byte array to hash
     * @param algorithm - algorithm to use for hashing
     * @return byte array of hash
     * @throws HashException if exception occurs
     */
    public static byte[] forByteArray(final byte[] bytes, final String algorithm) throws HashException {
        try {
            final MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(bytes, 0, bytes.length);

            return digest.digest();
        } catch (final NoSuchAlgorithmException ex) {
            throw new HashException("Could not generate hash from string", ex);
        }
    }
    
    /**
     * Create hash of string using default algorithm
     * @param s
     * @return
     * @throws HashException
     */
    public static byte[] forString(final String s) throws HashException {
        return forString(s, ALGORITHM_DEFAULT);
    }

    /**
     * Create hash from string
     * @param s
     * @param algorithm
     * @return
     * @throws HashException
     */
    public static byte[] forString(final String s, final String algorithm) throws HashException {
        try {
            final MessageDigest digest = MessageDigest.getInstance(algorithm);
            // Uses the platform default charset, so the same string can hash differently on other
            // platforms.
            final byte[] bytes = s.getBytes();
            digest.update(bytes, 0, bytes.length);

            return digest.digest();
        } catch (final NoSuchAlgorithmException ex) {
            throw new HashException("Could not generate hash from string", ex);
        }
    }

    /**
     * Hash file using default alorithm
     * @param filepath
     * @return
     * @throws HashException
     */
    public static byte[] forFile(final String filepath) throws HashException {
        return forFile(filepath, ALGORITHM_DEFAULT);
    }

    /**
     * Hash file using default alorithm
     * @param file
     * @return
     * @throws HashException
     */
    public static byte[] forFile(final File file) throws HashException {
        return forFile(file, ALGORITHM_DEFAULT);
    }

    /**
     * Create hash from file using specified algorithm
     * @param filepath
     * @param algorithm
     * @return
     * @throws HashException
     */
    public static byte[] forFile(final String filepath, final String algorithm) throws HashException {
        return forFile(new File(filepath), algorithm);
    }

    /**
     * Create hash from file using specified algorithm
     * @param file
     * @param algorithm
     * @return
     * @throws HashException
     */
    public static byte[] forFile(final File file, final String algorithm) throws HashException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            final MessageDigest digest = MessageDigest.getInstance(algorithm);
            // Reads in 1024-byte blocks so that large files are never held in memory.
            final byte[] bytesBuffer = new byte[1024];
            int bytesRead = -1;

            while ((bytesRead = inputStream.read(bytesBuffer)) != -1) {
                digest.update(bytesBuffer, 0, bytesRead);
            }

            return digest.digest();
        } catch (final NoSuchAlgorithmException ex) {
            throw new HashException("Could not generate hash from file", ex);
        } catch (final IOException ex) {
            throw new HashException("Could not generate hash from file", ex);
        } finally {
            // The stream is closed on every path; an error while closing is ignored, since the
            // digest is already done or failing.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException ex) {
                }
            }
        }
    }

    /**
     * Create hash from directory and files in it using default algorithm
     * @param dirpath
     * @param includeHiddenFiles
     * @return
     * @throws HashException
     */
    public static byte[] forDir(final String dirpath, final boolean includeHiddenFiles) throws HashException {
        return forDir(dirpath, includeHiddenFiles, ALGORITHM_DEFAULT);
    }

    /**
     * Create hash from directory and files in it using default algorithm
     * @param dir
     * @param includeHiddenFiles
     * @return
     * @throws HashException
     */
    public static byte[] forDir(final File dir, final boolean includeHiddenFiles) throws HashException {
        return forDir(dir, includeHiddenFiles, ALGORITHM_DEFAULT);
    }

    /**
     * Create hash from directory and files in it using specific algorithm
     * @param dirpath
     * @param includeHiddenFiles
     * @param algorithm
     * @return
     * @throws HashException
     */
    public static byte[] forDir(final String dirpath, final boolean includeHiddenFiles, final String algorithm) throws HashException {
        return forDir(new File(dirpath), includeHiddenFiles, algorithm);
    }

    /**
     * Create hash from directory and files in it using specific algorithm
     * @param dir
     * @param includeHiddenFiles
     * @param algorithm
     * @return
     * @throws HashException
     */
    public static byte[] forDir(final File dir, final boolean includeHiddenFiles, final String algorithm) throws HashException {
        // Checked before the listing, because listFiles would return null for a non-directory.
        if (!dir.isDirectory()) {
            throw new HashException("File '" + dir.getAbsolutePath() + "' is not directory!");
        }

        try {
            final MessageDigest digest = MessageDigest.getInstance(algorithm);
            _forDirUpdateDigest(dir, includeHiddenFiles, digest);

            return digest.digest();
        } catch (final NoSuchAlgorithmException ex) {
            throw new HashException("Could not generate hash for file", ex);
        }
    }

    private static void _forDirUpdateDigest(final File dir, final boolean includeHiddenFiles, final MessageDigest digest) throws HashException {
        final File[] files = dir.listFiles();
        // Sorting by name keeps the order stable; listFiles order is not guaranteed and would
        // change the hash.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(final File f1, final File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });

        for (final File file : files) {
            // Hidden means the name starts with '.', and a skipped directory drops its whole
            // subtree.
            if (!includeHiddenFiles && file.getName().startsWith(".")) {
                continue;
            }

            // Each name ends with a NUL, a file's length goes before its content and a directory's
            // entries end with '/', so names and file boundaries enter the digest.
            digest.update((file.getName() + "\0").getBytes(StandardCharsets.UTF_8));
            if (file.isDirectory()) {
                _forDirUpdateDigest(file, includeHiddenFiles, digest);
                digest.update((byte) '/');
            } else {
                digest.update(ByteBuffer.allocate(Long.BYTES).putLong(file.length()).array());
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                    final byte[] bytesBuffer = new byte[1024];
                    int bytesRead = -1;

                    while ((bytesRead = inputStream.read(bytesBuffer)) != -1) {
                        digest.update(bytesBuffer, 0, bytesRead);
                    }
                } catch (final FileNotFoundException ex) {
                    throw new HashException("Could not generate hash for directory", ex);
                } catch (final IOException ex) {
                    throw new HashException("Could not generate hash for directory", ex);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (final IOException ex) {
                        }
                    }
                }
            }
        }
    }

    public static String toHex(final byte[] arrayBytes) {
        final StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < arrayBytes.length; i++) {
            // Adding 0x100 and dropping the first char pads to two digits: 0x0a gives "10a", which
            // becomes "0a".
            stringBuffer.append(Integer.toString((arrayBytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return stringBuffer.toString();
    }

    public static Map<String, String> getDirFilesHashes(final File dir, final boolean includeHiddenFiles, final boolean deep) throws HashException {
        return getDirFilesHashes(dir, includeHiddenFiles, deep, null);
    }

    /**
     * Keys are paths relative to the first dir, joined with the platform separator; the TreeMap
     * keeps them sorted.
     */
    private static Map<String, String> getDirFilesHashes(final File dir, final boolean includeHiddenFiles, final boolean deep, final String prefix) throws HashException {
        final Map<String, String> ret = new TreeMap<>();
        final File[] files = dir.listFiles();

        Arrays.sort(files, Comparator.comparing(File::getName));

        for (final File file : files) {
            if (!includeHiddenFiles && file.getName().startsWith(".")) {
                continue;
            }

            String fileName = file.getName();
            if (prefix != null && !prefix.isEmpty()) {
                fileName = prefix + File.separator + fileName;
            }

            // With deep false, a subdirectory is skipped and only the files of dir itself are listed.
            if (deep && file.isDirectory()) {
                ret.putAll(getDirFilesHashes(file, includeHiddenFiles, deep, fileName));
            } else if (!file.isDirectory()) {
                ret.put(fileName, toHex(forFile(file)));
            }
        }

        return ret;
    }

    public static void main(final String[] args) {
        try {
            // A first argument other than dir, file or string prints nothing.
            if (args.length == 2) {
                if (args[0].equals("dir")) {
                    System.out.println("Dir sum: " + toHex(forDir(args[1], false)));
                } else if (args[0].equals("file")) {
                    System.out.println("File sum: " + toHex(forFile(args[1])));
                } else if (args[0].equals("string")) {
                    System.out.println("String sum: " + toHex(forString(args[1])));
                }
            } else {
                System.out.println("Usage: ./cmd <type> <path|data>");
            }
        } catch (HashException ex) {
            System.out.println("Exception:");
            ex.printStackTrace();
        }
    }
}
