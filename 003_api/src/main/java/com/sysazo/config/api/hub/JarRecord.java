/*
 * Holds a jar's id, name, hex hash, size, release id and file. The attributes come either from the
 * database setters or from setJarFile, which hashes the file on disk and reads its name and
 * length. The cache name joins the name and hash. clone copies every field shallowly, so the copy
 * shares the same File.
 */
package com.sysazo.config.api.hub;

import com.sysazo.config.utils.Hash;
import com.sysazo.config.utils.HashException;

import java.io.File;
import java.io.Serializable;

/**
 * Represents information about jar used in Engine.
 */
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

  public JarRecord() {
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public String getHash() {
    return hash;
  }

  @Override
  public long getSize() {
    return size;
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

  @Override
  public String toCacheName() {
    // For example, name "a.jar" and hash "ff" give "a.jar-ff".
    return name + "-" + hash;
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

  public void setJarFile(File jarFile, boolean computeAttributes) throws HashException {
    String hash;
    // An existing directory gets a null hash; any other path is hashed with Hash.forFile. The hash
    // is computed even when computeAttributes is false, but then it is discarded and only jarFile
    // is stored.
    if (jarFile.exists() && jarFile.isDirectory()) {
      hash = null;
    } else {
      hash = Hash.toHex(Hash.forFile(jarFile));
    }

    this.jarFile = jarFile;
    if (computeAttributes) {
      // The name, size and hash are taken from the file only when computeAttributes is true.
      // Otherwise the existing values, for example those set from the database, are kept.
      name = jarFile.getName();
      size = jarFile.length();
      this.hash = hash;
    }
  }

}
