package com.sysazo.config.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for file and directory work; every method opens and closes its own streams and
 * keeps no state between calls.
 */
public class FileUtils {

    /**
     * Appends each item as one path level, so getFile(root, "a", "b") names root/a/b; with no
     * items it returns root itself.
     */
    public static File getFile(File root, String... pathItems) {
        File ret = root;
        for (String pathItem : pathItems) {
            ret = new File(ret, pathItem);
        }
        return ret;
    }

    /**
     * Copy files in dir structure
     *
     * @param sourceRoot - directory source
     * @param targetRoot - directory target
     * @throws Exception
     */
    public static void copyDirDeep(String sourceRoot, String targetRoot) throws Exception {
        // The empty relative path makes the first level read sourceRoot plus a separator, so the
        // listing starts at the source root.
        copyDir(sourceRoot, targetRoot, "");
    }

    /**
     * Copy dir into target dir
     *
     * @param sourceRoot   - root from where to copy all of parent files
     * @param targetRoot   - root where to copy all parent files
     * @param relativePath - relative path to root
     * @throws Exception
     */
    private static void copyDir(String sourceRoot, String targetRoot, String relativePath) throws Exception {
        // Paths are built by string joins, so a relative path of "/x" gives "src//x", which File
        // normalises to a single separator.
        File sourceDir = new File(sourceRoot + File.separatorChar + relativePath);

        // list() returns null when sourceDir is not a readable directory, and the loop then throws
        // NullPointerException.
        for (String item : sourceDir.list()) {
            String newRelative = relativePath + File.separatorChar + item;
            File subSourceFile = new File(sourceRoot + File.separatorChar + newRelative);
            File subTargetFile = new File(targetRoot + File.separatorChar + newRelative);

            // Directories are created before recursion so that files below them have a parent to
            // be written into.
            if (subSourceFile.isDirectory()) {
                // create dir in target dir
                subTargetFile.mkdir();

                copyDir(sourceRoot, targetRoot, newRelative);
            } else {
                // Files at the same relative path in the target are overwritten.
                copyFile2File(subSourceFile, subTargetFile);
            }
        }
    }


    /*******************
     * Delete dir content recursively
     *
     * @param dir - directory where to delete files
     * @return - true if all files are deleted, false otherwise
     */
    public static boolean deleteDir(File dir) {
        // Children are removed first, because File.delete only succeeds on an empty directory.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                // Stops at the first failure, leaving the rest of the tree in place.
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Deletes content of the dir recursively, but leave the dir
     *
     * @param dir
     */
    public static void deleteDirContent(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // Failures are ignored here, so some entries may remain after the call.
                deleteDir(new File(dir, children[i]));
            }
        }
    }

    /***************
     * Load file to bytes
     *
     * @param file - file to load
     * @return - bytes array of file contents
     * @throws IOException - exception
     */
    public static byte[] loadFileToBytes(File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // The whole file is read into memory, so the file size bounds memory use.
        StreamUtils.inputStreamToOutputStream(fileInputStream, byteArrayOutputStream);

        // If the copy throws, this close is skipped and the stream stays open.
        fileInputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    /*************
     * Save bytes to file
     *
     * @param file - file to save to
     * @param bytes - bytes array to save to file
     * @throws IOException - exception
     */
    public static void saveBytesToFile(File file, byte[] bytes) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        StreamUtils.inputStreamToOutputStream(new ByteArrayInputStream(bytes), fileOutputStream);
        fileOutputStream.close();
    }

    /******************
     * Copies file to file
     *
     * @param inputFile  - source file
     * @param outputFile - target file
     * @return always true
     * @throws Exception - exception
     */
    public static boolean copyFile2File(File inputFile, File outputFile) throws Exception {
        int bytesRead = 0;
        // A 2000-byte buffer; a short read only writes the bytes actually read.
        byte[] buffer = new byte[2000];

        // copy files
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(inputFile));
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));

        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
        }

        // Closing out flushes the buffered bytes to disk; without it the tail of the file could be
        // lost.
        out.close();
        in.close();

        return true;
    }

    public static List<File> getFilesWithExtensionInDirDeep(File root, String extension) {
        List<File> files = new ArrayList<File>();

        // root must be an existing directory; see listFiles below.
        getFilesWithExtensionRecursive(files, root, extension);

        return files;
    }

    /***************
     * Get all files in directory recursively with certain extension
     *
     * @param files     - collection of files found
     * @param root      - root directory to traverse
     * @param extension - which extension
     */
    private static void getFilesWithExtensionRecursive(List<File> files, File root, String extension) {
        // listFiles returns null for a missing or unreadable directory, which throws here.
        for (File file : root.listFiles()) {
            if (file.isDirectory()) {
                getFilesWithExtensionRecursive(files, file, extension);
            } else {
                // The comparison is exact and case-sensitive and takes no dot, so pass "xml", not
                // ".xml".
                if (getExtension(file.getName()).equals(extension)) {
                    files.add(file);
                }
            }
        }
    }

    /**
     * Load file to string with new lines
     *
     * @param sFile - file to load
     * @return String - string containing all file contents
     * @throws Exception - exception
     */
    public static String loadFileToString(File sFile) throws Exception {
        BufferedReader in = new BufferedReader(new FileReader(sFile));
        String s;
        StringBuffer out = new StringBuffer();
        // Every line, including the last, gets '\n', so a file without a final newline still ends
        // in one; CRLF endings become '\n'.
        while ((s = in.readLine()) != null) {
            out.append(s);
            out.append('\n');
        }
        in.close();
        return out.toString();
    }


    /**
     * Load file to string with removed lines
     *
     * @param sFile - file to load
     * @return String - string containing all file contents
     * @throws Exception - exception
     */
    public static String loadFileToOneLineString(File sFile) throws Exception {
        BufferedReader in = new BufferedReader(new FileReader(sFile));
        String line;
        StringBuffer out = new StringBuffer();

        // escape logic
        boolean isEscape = false;
        boolean isInString = false;
        boolean isComment = false;

        while ((line = in.readLine()) != null) {
            isComment = false;
            for (int i = 0; i < line.length(); i++) {
                // check for escape
                if (isEscape) {
                    isEscape = false;
                } else {
                    if (line.charAt(i) == '\\') {
                        isEscape = true;
                    } else {
                        if (line.charAt(i) == '"') {
                            isInString = !isInString;
                        } else {
                            // not a string
                            if (!isInString) {
                                if (line.charAt(i) == '/') {
                                    if (!isComment) {
                                        // The first '/' only arms the check; a second '/' right
                                        // after it marks a line comment.
                                        isComment = true;
                                    } else {
                                        // remove line's comment
                                        line = line.substring(0, i - 1);
                                        isComment = false;
                                    }
                                } else {
                                    // Any other character between slashes clears the flag, so
                                    // "a/b/c" is left untouched.
                                    if (isComment) {
                                        isComment = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // decide how to concatenate
            if (!line.contains("catch")) {
                line = line.replaceAll("}", "};");
            }
            out.append(line);
        }

        in.close();
        line = out.toString();
        // Repeats until no double space is left: four spaces shrink to two, then to one.
        while (line.contains("  ")) {
            line = line.replaceAll("  ", " ");
        }
        // Whitespace between tags shrinks to one space, so ">\n  <" becomes "> <".
        line = line.replaceAll(">\\s+<", "> <");

        return line;
    }


    public static String loadFileToString(File file, String charset) throws IOException {
        InputStreamReader isReader = new InputStreamReader(new FileInputStream(file), charset);
        BufferedReader bReader = new BufferedReader(isReader);
        StringBuffer result = new StringBuffer();
        String thisLine;

        while ((thisLine = bReader.readLine()) != null) {
            // As with the one-argument overload, each line ends with '\n' whatever the original
            // ending was.
            result.append(thisLine + "\n");
        }
        bReader.close();

        return result.toString();
    }

    public static String loadInputStreamToString(InputStream in, String charset) throws IOException {
        InputStreamReader isReader = new InputStreamReader(in, charset);
        BufferedReader bReader = new BufferedReader(isReader);
        StringBuffer result = new StringBuffer();
        String thisLine;

        while ((thisLine = bReader.readLine()) != null) {
            result.append(thisLine + "\n");
        }

        return result.toString();
    }

    public static String loadInputStreamToString(InputStream in, String charset,
                                                 long offset, long length) throws IOException {
        // The buffer is never bigger than 1024 chars; a smaller length gives an exactly sized
        // buffer.
        int bufSize = (length < 1024) ? (int) length : 1024;
        char[] buf = new char[bufSize];
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));

        // offset and length count chars after decoding, not bytes.
        reader.skip(offset);

        while (true) {
            int num = reader.read(buf);
            if (num > 0) {
                builder.append(buf, 0, num);
            }
            // Stops on a short read or when the last chunk covers exactly the rest of the length.
            if ((num < buf.length) || (length == (long) num)) {
                return builder.toString();
            }

            length -= num;
            if (length < buf.length) {
                // Shrinks the buffer so the next read cannot go past the requested length.
                buf = new char[(int) length];
            }
        }

    }

    public static void saveStringToFileWithEncoding(File file, String sStr, String encoding)
            throws Exception {
        FileOutputStream stream = new FileOutputStream(file);
        // The whole string is encoded in memory before it is written.
        stream.write(sStr.getBytes(encoding));
        stream.close();
    }

    public static String getFileNameWithoutExtension(String nameFile) {
        int start = nameFile.lastIndexOf('.');
        // A leading dot (start 0) counts as part of the name, so ".profile" is returned unchanged.
        if (start > 0) {
            return nameFile.substring(0, start);
        }

        return nameFile;
    }

    public static String getJustFileNameFromPath(String nameFile) {
        int start = nameFile.lastIndexOf('/');
        // Only '/' is recognised; a path that starts with '/' and has no other slash is returned
        // unchanged.
        if (start > 0) {
            return nameFile.substring(start + 1);
        }

        return nameFile;
    }

    public static String getExtension(String nameFile) {
        int start = nameFile.lastIndexOf('.');
        // "a.tar.gz" gives "gz", while ".bashrc" and "README" give "".
        if (start > 0) {
            return nameFile.substring(start + 1);
        }

        return "";
    }

    public static InputStream getInputStream(String uri) throws IOException {
        if (uri.startsWith("file://")) {
            return new FileInputStream(uri.substring("file://".length()));
        }

        // Anything else is looked up on the context class loader, which returns null when it finds
        // nothing.
        return Thread.currentThread().getContextClassLoader().getResourceAsStream(uri);
    }

    private static final int TEMP_DIR_ATTEMPTS = 10000;

    public static File createTempDir() {
        File baseDir = new File(System.getProperty("java.io.tmpdir"));
        String baseName = System.currentTimeMillis() + "-";

        // mkdir fails if the name already exists, so counting up avoids names that are taken.
        for (int counter = 0; counter < TEMP_DIR_ATTEMPTS; counter++) {
            File tempDir = new File(baseDir, baseName + counter);
            if (tempDir.mkdir()) {
                return tempDir;
            }
        }
        throw new IllegalStateException("Failed to create directory within "
                + TEMP_DIR_ATTEMPTS + " attempts (tried "
                + baseName + "0 to " + baseName + (TEMP_DIR_ATTEMPTS - 1) + ')');
    }

    public static String getDirectoryFromURL(String url) {
        int start = url.lastIndexOf('/');
        // Keeps the trailing slash: "a/b/c.xml" gives "a/b/".
        if (start >= 0) {
            return url.substring(0, start + 1);
        }

        return url;
    }

}
