/*
 * Computes MessageDigest hashes, SHA-1 by default, of byte arrays, serialized objects, strings,
 * single files and whole directory trees, and turns them into lowercase hex. Overloads with fewer
 * arguments fill in the default algorithm or turn a path string into a File, then delegate to the
 * fullest form. That form asks MessageDigest for the named algorithm and wraps
 * NoSuchAlgorithmException, and for files IOException, into HashException. getDirFilesHashes
 * builds a sorted map of per-file hex digests, and main offers dir, file and string hashing from
 * the command line.
 */
package com.sysazo.config.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class Hash {
	
	/**
	 * These names are passed unchanged to MessageDigest.getInstance; overloads that take an
	 * algorithm accept any other name a provider knows.
	 */
	public static final String ALGORITHM_MD5 = "md5";
	public static final String ALGORITHM_SHA1 = "sha1";
	public static final String ALGORITHM_DEFAULT = ALGORITHM_SHA1;
	
	public static byte[] forByteArray(byte[] bytes) throws HashException {
		return forByteArray(bytes, ALGORITHM_DEFAULT);
	}

	public static byte[] forSerializable(Serializable object) throws IOException, HashException {
		try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
			try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {
				objectOutputStream.writeObject(object);
				// ObjectOutputStream buffers its output, so it must be flushed before reading the
				// bytes, or the digest would miss the tail of the serialized form.
				objectOutputStream.flush();
				byte[] bytes = byteArrayOutputStream.toByteArray();
				return forByteArray(bytes);
			}
		}
	}

	/**
	 * Hashes the whole array in one update; an unknown algorithm becomes HashException with the
	 * NoSuchAlgorithmException as its cause.
	 */
	public static byte[] forByteArray(byte[] bytes, String algorithm) throws HashException {
		try {
			MessageDigest m = MessageDigest.getInstance(algorithm);
			m.update(bytes, 0, bytes.length);
			return m.digest();
		} catch (NoSuchAlgorithmException ex) {
			throw new HashException("Could not generate hash from string", ex);
		}
	}

	public static byte[] forString(String s) throws HashException {
		return forString(s, ALGORITHM_DEFAULT);
	}
	
	public static byte[] forString(String s, String algorithm) throws HashException {
		try {
			MessageDigest m = MessageDigest.getInstance(algorithm);
			// getBytes without a charset uses the platform default, so the same string can hash
			// differently where the default charset differs.
			byte[] bytes = s.getBytes();
			m.update(bytes, 0, bytes.length);
			return m.digest();
		} catch (NoSuchAlgorithmException ex) {
			throw new HashException("Could not generate hash from string", ex);
		}
	}
	
	public static byte[] forFile(String filepath) throws HashException {
		return forFile(filepath, ALGORITHM_DEFAULT);
	}
	
	public static byte[] forFile(File file) throws HashException {
		return forFile(file, ALGORITHM_DEFAULT);
	}

	public static byte[] forFile(String filepath, String algorithm) throws HashException {
		return forFile(new File(filepath), algorithm);
	}

	/**
	 * Streams the file in 1 KB chunks, so memory does not grow with file size; open and read
	 * failures both become HashException, while a failure on close is ignored.
	 */
	public static byte[] forFile(File file, String algorithm) throws HashException {
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] bytesBuffer = new byte[1024];
			int bytesRead;
			while ((bytesRead = inputStream.read(bytesBuffer)) != -1) {
				digest.update(bytesBuffer, 0, bytesRead);
			}
			return digest.digest();
		} catch (NoSuchAlgorithmException ex) {
			throw new HashException("Could not generate hash from file " + file.getAbsolutePath(), ex);
		} catch (IOException ex) {
			throw new HashException("Could not generate hash from file " + file.getAbsolutePath(), ex);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {}
			}
		}
	}
	
	public static byte[] forDir(String dirpath, boolean includeHiddenFiles) throws HashException {
		return forDir(dirpath, includeHiddenFiles, ALGORITHM_DEFAULT);
	}

	public static byte[] forDir(File dir, boolean includeHiddenFiles) throws HashException {
		return forDir(dir, includeHiddenFiles, ALGORITHM_DEFAULT);
	}
	
	public static byte[] forDir(String dirpath, boolean includeHiddenFiles, String algorithm) throws HashException {
		return forDir(new File(dirpath), includeHiddenFiles, algorithm);
	}
	
	/**
	 * Produces one digest over the names, lengths and contents of all files and subdirectories in
	 * name order, so renaming a file, or moving bytes between files, changes it.
	 */
	public static byte[] forDir(File dir, boolean includeHiddenFiles, String algorithm) throws HashException {
		// A missing path or a regular file is refused before any hashing.
		if (!dir.isDirectory()) {
			throw new HashException("File '" + dir.getAbsolutePath() + "' is not directory!");
		}
		
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			_forDirUpdateDigest(dir, includeHiddenFiles, digest);
			return digest.digest();
		} catch (NoSuchAlgorithmException ex) {
			throw new HashException("Could not generate hash for file", ex);
		}
	}

	private static void _forDirUpdateDigest(File dir, boolean includeHiddenFiles, MessageDigest digest) throws HashException {
		// Sorting by name makes the digest independent of the order in which listFiles returns
		// entries.
		File[] files = dir.listFiles();
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return f1.getName().compareTo(f2.getName());
			}
		});

		for (File file : files) {
			// A leading dot marks a hidden entry; for a hidden directory the whole subtree is
			// skipped.
			if (!includeHiddenFiles) {
				if (file.getName().startsWith(".")) {
					continue;
				}
			}

			// Each name ends with a NUL, a file's length goes before its content and a directory's
			// entries end with '/', so names and file boundaries enter the digest.
			digest.update((file.getName() + "\0").getBytes(StandardCharsets.UTF_8));
			if (file.isDirectory()) {
				_forDirUpdateDigest(file, includeHiddenFiles, digest);
				digest.update((byte) '/');
			} else {
				// The length goes in as 8 big-endian bytes, ByteBuffer's default order, so a
				// 5-byte file adds 00 00 00 00 00 00 00 05 before its content.
				digest.update(ByteBuffer.allocate(Long.BYTES).putLong(file.length()).array());
				InputStream inputStream = null;
				try {
					inputStream = new FileInputStream(file);
					byte[] bytesBuffer = new byte[1024];
					int bytesRead;
					while ((bytesRead = inputStream.read(bytesBuffer)) != -1) {
						digest.update(bytesBuffer, 0, bytesRead);
					}
				} catch (FileNotFoundException ex) {
					throw new HashException("Could not generate hash for directory", ex);
				} catch (IOException ex) {
					throw new HashException("Could not generate hash for directory", ex);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {}
					}
				}
			}
		}
	}
	
	public static String toHex(byte[] arrayBytes) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < arrayBytes.length; i++) {
			// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so every
			// byte yields exactly two: 0x0a gives 266, then "10a", then "0a".
			stringBuffer.append(Integer.toString((arrayBytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		return stringBuffer.toString();
	}

	/**
	 * The null prefix leaves first-level names without a leading separator.
	 */
	public static Map<String, String> getDirFilesHashes(File dir, boolean includeHiddenFiles, boolean deep) throws HashException {
		return getDirFilesHashes(dir, includeHiddenFiles, deep, null);
	}

	/**
	 * Keys are relative paths joined with the platform separator; the TreeMap keeps them sorted.
	 * Without deep, subdirectories are skipped and only the files of dir itself are listed.
	 */
	private static Map<String, String> getDirFilesHashes(File dir, boolean includeHiddenFiles, boolean deep, String prefix) throws HashException {
		Map<String, String> ret = new TreeMap<>();
		File[] files = dir.listFiles();
		Arrays.sort(files, Comparator.comparing(File::getName));

		for (File file : files) {
			if (!includeHiddenFiles) {
				if (file.getName().startsWith(".")) {
					continue;
				}
			}
			String fileName = file.getName();
			// Nested names gain their parent path, so a.txt in subdirectory sub becomes "sub" +
			// File.separator + "a.txt".
			if (prefix != null && !prefix.isEmpty()) {
				fileName = prefix + File.separator + fileName;
			}
			if (deep && file.isDirectory()) {
				ret.putAll(getDirFilesHashes(file, includeHiddenFiles, deep, fileName));
			} else if (!file.isDirectory()) {
				// Each file is hashed with the default algorithm, since no algorithm is passed
				// through this path.
				ret.put(fileName, toHex(Hash.forFile(file)));
			}
		}

		return ret;
	}

	/**
	 * Expects exactly two arguments, a type of dir, file or string and then a path or text; an
	 * unknown type prints nothing, and directory hashing skips hidden entries.
	 */
	public static void main(String[] args) {
		try {
			if (args.length == 2) {
				if (args[0].equals("dir")) {
					System.out.println("Dir sum: " + Hash.toHex(Hash.forDir(args[1], false)));
				}
				else if (args[0].equals("file")) {
					System.out.println("File sum: " + Hash.toHex(Hash.forFile(args[1])));
				}
				else if (args[0].equals("string")) {
					System.out.println("String sum: " + Hash.toHex(Hash.forString(args[1])));
				}
			}
			else {
				System.out.println("Usage: ./cmd <type> <path|data>");
			}
		} catch(HashException e) {
			System.out.println("Exception:");
			e.printStackTrace();
		}		
	}
}
