/*
 * Static helpers for the local file system and for streams. They build paths, copy, delete and
 * search directory trees, and read and write whole files as bytes or text. They also load a file
 * as one comment-stripped line, parse file names and extensions, and create temp or ensured
 * directories. copyDirDeep and deleteDirContent hand their work to the recursive copyDir and
 * deleteDir, which call themselves once per subdirectory; the same holds for
 * getFilesWithExtensionInDirDeep and its recursive helper. Byte copying goes through
 * StreamUtils.inputStreamToOutputStream or a local buffer loop, and the class keeps no state
 * between calls, only constants.
 */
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
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	/**
	 * Upper bound on the suffixes createTempDir tries after its millisecond prefix, so the
	 * suffixes run from 0 to 9999.
	 */
	private static final int TEMP_DIR_ATTEMPTS = 10000;

	/**
	 * Adds each item as a child path under the previous result, in order, so getFile(dir, "a",
	 * "b") gives dir/a/b; with no items, root itself is returned.
	 */
	public static File getFile(File root, String... pathItems) {
		File ret = root;
		for (String pathItem : pathItems) {
			ret = new File(ret, pathItem);
		}
		return ret;
	}
	
	public static void copyDirDeep(String sourceRoot, String targetRoot) throws Exception {
		copyDir(sourceRoot, targetRoot, "");
	}
	
	/**
	 * Walks the source tree through relativePath, which starts empty, and mirrors each entry at
	 * the same relative place under targetRoot. The target root itself must already exist, since
	 * only subdirectories are created here.
	 */
	private static void copyDir(final String sourceRoot, final String targetRoot, final String relativePath) throws Exception {
		File sourceDir = new File(sourceRoot + File.separatorChar + relativePath);

		for (String item : sourceDir.list()) {
			String newRelative = relativePath + File.separatorChar + item;

			File subSourceFile = new File(sourceRoot + File.separatorChar + newRelative);
			File subTargetFile = new File(targetRoot + File.separatorChar + newRelative);

			if(subSourceFile.isDirectory()) {
				// The directory is created before recursing so that the files copied into it have
				// a parent; the mkdir result is not checked, so an existing target directory is
				// simply reused.
				subTargetFile.mkdir();
				copyDir(sourceRoot, targetRoot, newRelative);
			}
			else {
				copyFile2File(subSourceFile, subTargetFile);
			}
		}
	}

	/**
	 * Deletes depth first, children before their directory, because File.delete only removes empty
	 * directories; a plain file is deleted directly. The first child that fails stops the walk and
	 * returns false, leaving later siblings and the directory in place.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Empties dir but keeps dir itself; the result of each deleteDir call is ignored, so a partial
	 * failure goes unreported, and a non-directory argument does nothing.
	 */
	public static void deleteDirContent(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children == null) {
				return;
			}
			for (String child : children) {
				deleteDir(new File(dir, child));
			}
		}
	}

	/**
	 * Reads the whole file into memory, so the size of a file it can load is bounded by available
	 * heap.
	 */
	public static byte[] loadFileToBytes(File file) throws IOException {
		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
				StreamUtils.inputStreamToOutputStream(fileInputStream, byteArrayOutputStream);
				return byteArrayOutputStream.toByteArray();
			}
		}
	}

	/**
	 * Creates the file or truncates an existing one, then writes every byte of the array.
	 */
	public static void saveBytesToFile(File file, byte[] bytes) throws IOException {
		try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
			StreamUtils.inputStreamToOutputStream(new ByteArrayInputStream(bytes), fileOutputStream);
		}
	}

	/**
	 * Copies in 2000-byte chunks and overwrites outputFile; it returns true whenever no exception
	 * is thrown, so callers learn of a failure only through the exception.
	 */
	public static boolean copyFile2File(File inputFile, File outputFile) throws Exception {
		byte[] buffer = new byte[2000];
		try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(inputFile))) {
			try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile))) {
				int m_length = 0;
				while ((m_length = in.read(buffer)) != -1) {
					out.write(buffer, 0, m_length);
				}
			}
		}
		return true;
	}

	/**
	 * Collects files at any depth whose getExtension result equals extension exactly, with case
	 * and without the dot, so "xml" matches "a.b.xml" while ".xml" matches nothing.
	 */
	public static List<File> getFilesWithExtensionInDirDeep(File root, String extension) {
		List<File> files = new ArrayList<>();
		getFilesWithExtensionRecursive(files, root, extension);
		return files;
	}

	private static void getFilesWithExtensionRecursive(List<File> files, File root, String extension) {
		// listFiles gives null when root is not a directory or cannot be read; that ends this
		// branch quietly, so a plain-file root yields an empty list.
		File[] children = root.listFiles();
		if (children == null) {
			return;
		}
		for (File file : children) {
			if (file.isDirectory()) {
				getFilesWithExtensionRecursive(files, file, extension);
			}
			else {
				if (FileUtils.getExtension(file.getName()).equals(extension)) {
					files.add(file);
				}
			}
		}
	}
	
	/**
	 * Joins all lines into one, cuts "//" comments outside double-quoted strings and turns "}"
	 * into "};" except on lines mentioning catch. The reader is closed when done.
	 */
	public static String loadFileToOneLineString(File sFile) throws Exception {
		// FileReader decodes with the platform default charset, unlike loadFileToString, which
		// takes an explicit one.
		BufferedReader in = new BufferedReader(new FileReader(sFile));

		StringBuffer out = new StringBuffer();
		String line;

		// isEscape and isInString carry over from one line to the next, so a string left open
		// stays open on the following line; isComment is reset for each line.
		boolean isEscape = false;
		boolean isInString = false;
		boolean isComment = false;

		try {
		while((line = in.readLine()) != null) {
			isComment = false;
			// remove comments
			for (int i = 0; i < line.length(); i++) {
				if (isEscape) {
					isEscape = false;
				}
				else if (line.charAt(i) == '\\') {
					isEscape = true;
				}
				else if (line.charAt(i) == '\"') {
					isInString = !isInString;
				}
				else if (!isInString) {
					// A single slash only arms isComment and the next character decides. In "x = a
					// / b" the space clears it, while in "f(); // note" the second slash cuts the
					// line.
					if (line.charAt(i) == '/') {
						if(!isComment) {
							isComment = true;
						}
						else {
							// Cuts at the first slash of the pair, so "a = 1; //x", with slashes
							// at 7 and 8, becomes "a = 1; "; i then exceeds the shortened length
							// and scanning of this line stops.
							line = line.substring(0, i - 1);
							isComment = false;
						}
					}
					else if (isComment) {
						isComment = false;
					}
				}
			}

			// append ; after } symbol except in lines containing catch
			if (!line.contains("catch")) {
				// replaceAll takes a regex, and a lone "}" is matched literally, so every closing
				// brace on the line gains a semicolon.
				line = line.replaceAll("}", "};");
			}
			// Lines are appended with no separator, so the end of one line runs straight into the
			// start of the next.
			out.append(line);
		}
		} finally {
			in.close();
		}

		line = out.toString();

		// remove double spaces
		while (line.contains("  ")) {
			// Each pass halves runs of spaces, so the loop repeats until none are left; four
			// spaces become two, then one. Tabs are left untouched.
			line=line.replaceAll("  ", " ");
		}

		// remove whitespaces between > and <
		line = line.replaceAll(">\\s+<", "> <");

		return line;
	}

	public static String loadFileToString(File file) throws IOException {
		// Defaults to UTF-8; Files.readString throws on bytes that are malformed for the charset
		// rather than replacing them.
		return loadFileToString(file, StandardCharsets.UTF_8);
	}

	public static String loadFileToString(File file, Charset charset) throws IOException {
		return Files.readString(file.toPath(), charset);
	}

	/**
	 * Each line, the last one included, gets a trailing "\n", so "\r\n" endings become "\n" and a
	 * missing final newline is added. The stream is not closed here, so the caller still owns it.
	 */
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

	public static String loadInputStreamToString(InputStream in, String charset, long offset, long length) throws IOException {
		// offset and length count decoded characters, not bytes; the buffer holds at most 1024
		// chars and shrinks to the remainder near the end.
		int bufSize = length < 1024 ? (int) length : 1024;
		char[] buf = new char[bufSize];
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
		reader.skip(offset);

		// For length 2500, reads go 1024, then 1024, then the buffer shrinks to 452 and that read
		// brings length to 0. The loop also ends at end of stream or on any read that fills less
		// than the buffer, and a length of 0 reads nothing.
		while (true) {
			int num = reader.read(buf);
			if (num > 0) {
				builder.append(buf, 0, num);
			}
			if (num >= buf.length) {
				length -= num;
				if (length != 0) {
					if(length < buf.length) {
						buf = new char[(int) length];
					}
					continue;
				}
			}
			break;
		}
		return builder.toString();
	}

    /**
     * Takes the charset by name, so an unknown name fails with UnsupportedEncodingException; the
     * Charset overload below avoids that lookup.
     */
    @Deprecated(since = "2025-11-20", forRemoval = true)
	public static void saveStringToFileWithEncoding(File file, String sStr, String encoding) throws IOException {
		try (FileOutputStream stream = new FileOutputStream(file)) {
			stream.write(sStr.getBytes(encoding));
		}
	}

    /**
     * Writes UTF-8 and replaces any existing content.
     */
    public static void saveStringToFileWithEncoding(File file, String content) throws IOException {
        saveStringToFileWithEncoding(file, content, StandardCharsets.UTF_8);
    }

    public static void saveStringToFileWithEncoding(File file, String content, Charset encoding) throws IOException {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(content.getBytes(encoding));
        }
    }

	/**
	 * Only a dot after the first character counts, so ".bashrc" stays whole while "a.tar.gz" gives
	 * "a.tar".
	 */
	public static String getFileNameWithoutExtension(String nameFile) {
		int start = nameFile.lastIndexOf('.');
		if (start > 0) {
			return nameFile.substring(0, start);
		}
		return nameFile;
	}

	/**
	 * Splits on '/' only, so backslash paths come back unchanged. A slash at index 0 is ignored,
	 * so "/a" stays "/a", while "x/y/z.txt" gives "z.txt".
	 */
	public static String getJustFileNameFromPath(String nameFile) {
		int start = nameFile.lastIndexOf('/');
		if (start > 0) {
			return nameFile.substring(start+1);
		}
		return nameFile;
	}

	/**
	 * Returns the text after the last dot, without the dot, so "a.tar.gz" gives "gz". A name with
	 * no dot, or with only a leading one as in ".bashrc", gives an empty string.
	 */
	public static String getExtension(String nameFile) {
		int start = nameFile.lastIndexOf('.');
		if (start > 0) {
			return nameFile.substring(start+1);
		}
		return "";
	}

	private final static String PREFIX_FILE = "file://";

    public static InputStream getInputStream(String uri) throws IOException {
        if (uri.startsWith(PREFIX_FILE)) {
        	return new FileInputStream(uri.substring(PREFIX_FILE.length()));
		}
        return Thread.currentThread().getContextClassLoader().getResourceAsStream(uri);
    }

    /**
     * mkdir fails when the name already exists, so a clash moves on to the next counter, giving
     * names such as millis-0 and then millis-1; after 10000 clashes it gives up with
     * IllegalStateException.
     */
    public static File createTempDir() {
        File baseDir = new File(System.getProperty("java.io.tmpdir"));
        String baseName = System.currentTimeMillis() + "-";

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
    
    /**
     * Keeps everything up to and including the last '/', so "conf/app/b.xml" gives "conf/app/";
     * with no slash the input is returned as is.
     */
    public static String getDirectoryFromURL(String url) {
        int start = url.lastIndexOf('/');
        if (start >= 0) {
			return url.substring(0, start+1);
		}
        return url;
    }
    
	/**
	 * Ensures that directory with path 'path' exists
	 * @param path	Path to directory
	 * @return Directory File object
	 * @throws IOException in case when it is not possible to create directory on disk
	 */
    
    public static File ensureDirectory(String path) throws IOException {
    	return ensureDirectory(new File(path));
    }

	/**
	 * Ensures that directory exists and creates it if necessary
	 * @param directory Directory File object
	 * @return Directory File object whose path was ensured
	 * @throws IOException in case when it is not possible to create directory on disk
	 */
    
	public static File ensureDirectory(File directory) throws IOException {
		return ensureDirectory(directory, new String[0]);
	}

	/**
	 * Ensures that concatenation of all arguments represents directory and creates it if necessary
	 * @param parent First part of a full path
	 * @param path The rest of a full path passed as a vararg param
	 * @return File object within path ensured
	 * @throws IOException in case when it is not possible to create directory on disk
	 */
	
	public static File ensureDirectory(File parent, String... path) throws IOException {
		File dir = parent;
		// A null vararg array is accepted and leaves parent as the target.
		if(path != null) {
			for(String name : path) {
				dir = new File(dir, name);
			}
		}
		// Only existence is checked, so an existing regular file at this path is returned without
		// error; mkdirs also creates any missing parents.
		if(!dir.exists()) {
			boolean res = dir.mkdirs();
			if(!res) {
				throw new IOException("Unable to create directory " + dir.getAbsolutePath());
			}
		}
		return dir;
	}

	public static boolean isDirectoryEmpty(File directory) throws IOException {
		return isDirectoryEmpty(directory.toPath());
	}

	public static boolean isDirectoryEmpty(String path) throws IOException {
		return isDirectoryEmpty(Paths.get(path));
	}

	/**
	 * Gives false, not an error, for a missing path or a regular file; only the first directory
	 * entry is read, so the answer needs no full listing.
	 */
	public static boolean isDirectoryEmpty(Path path) throws IOException {
		if (Files.isDirectory(path)) {
			try (DirectoryStream<Path> directory = Files.newDirectoryStream(path)) {
				return !directory.iterator().hasNext();
			}
		}

		return false;
	}

	/**
	 * Creates a new file
	 * @param file Java.io.File Java file instance
	 * @param content Byte contents to be set to a file
	 * @param executable Whether file should be executable or not
	 * @throws Exception When it's not possible to write a file or to set the executable flag
	 */
	public static void createFile(File file, byte[] content, boolean executable) throws Exception {
		// The file is created or truncated and fully written before the flag is set, so a failed
		// setExecutable still leaves the content on disk.
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}

		if (executable) {
			boolean res = file.setExecutable(true);
			if (!res) {
				throw new Exception("Unable to set 'executable' flag for file '" + file.getAbsolutePath() + "'");
			}
		}
	}
}
