package com.sysazo.config.jgate.classloading;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * A jar registered in the {@link JarsStorageService}; the MD5 of its content is its id.
 */
public class JarFileInfo {
	private File file;
	private String md5;

	public JarFileInfo(File file) throws Exception {
		this.file = file;
		MessageDigest digest = MessageDigest.getInstance("MD5");
		try (InputStream inputStream = new FileInputStream(file)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			sb.append(String.format("%02x", b));
		}
		md5 = sb.toString();
	}

	public File getFile() {
		return file;
	}

	public String getMd5() {
		return md5;
	}

}
