package com.sysazo.config.api.hub;

import com.sysazo.config.utils.Hash;
import com.sysazo.config.utils.HashException;

import java.io.File;
import java.io.Serializable;

public class JarRecord implements Serializable, TransferableFileInfo, Cloneable {

	private long id;
	private String name;
	private String hash;
	private long size;
	private long releaseId;
	private File jarFile;

	@Override
	public JarRecord clone() {
		JarRecord jarRecord = new JarRecord();
		jarRecord.id = id;
		jarRecord.name = name;
		jarRecord.hash = hash;
		jarRecord.size = size;
		jarRecord.releaseId = releaseId;
		jarRecord.jarFile = jarFile;
		return jarRecord;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public String getHash() {
		return this.hash;
	}

	@Override
	public long getSize() {
		return this.size;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getReleaseId() {
		return releaseId;
	}

	public void setReleaseId(long releaseId) {
		this.releaseId = releaseId;
	}

	/**
	 * Joins name and hash with a dash, so name "core.jar" and hash "ab12" give "core.jar-ab12";
	 * both parts must be set first, or the result contains "null".
	 */
	public String toCacheName() {
		return this.name + "-" + this.hash;
	}

	public File getJarFile() {
		return jarFile;
	}

	public void setJarFile(File jarFile) throws HashException {
		setJarFile(jarFile, true);
	}

	public void setHashFromDatabase(String hash) {
		this.hash = hash;
	}

	public void setFileSizeFromDatabase(long size) {
		this.size = size;
	}

	/**
	 * The hash is computed before any field changes, so a HashException leaves the record
	 * untouched. With computeAttributes false, only the file reference is replaced, and name, size
	 * and hash keep their earlier values, such as those loaded from the database.
	 */
	public void setJarFile(File jarFile, boolean computeAttributes) throws HashException {
		String hash = Hash.toHex(Hash.forFile(jarFile));
		this.jarFile = jarFile;
		if (computeAttributes) {
			this.name = jarFile.getName();
			this.size = jarFile.length();
			this.hash = hash;
		}
	}
}
