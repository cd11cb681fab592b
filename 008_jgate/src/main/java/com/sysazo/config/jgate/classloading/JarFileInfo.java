package com.sysazo.config.jgate.classloading;

import com.sysazo.config.utils.Hash;

import java.io.File;

/**
 * A jar registered in the {@link JarsStorageService}; the MD5 of its content is its id.
 */
public class JarFileInfo {
	private File file;
	private String md5;

	public JarFileInfo(File file) throws Exception {
		this.file = file;
		// The hash is taken once here, so it reflects the file content at construction time.
		md5 = Hash.toHex(Hash.forFile(file, Hash.ALGORITHM_MD5));
	}

	public File getFile() {
		return file;
	}

	public String getMd5() {
		return md5;
	}

}
