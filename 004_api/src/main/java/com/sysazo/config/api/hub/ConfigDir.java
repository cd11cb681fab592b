/*
 * Describes a directory to transfer, held either as an existing zip file or as a plain folder.
 * beforeSerialization reads the zip bytes as they are or zips the folder, then hashes those bytes
 * to hex, records their length and drops the local file reference. After that call needDownload
 * returns true, and getHash, getSize and toCacheName report the computed values. Before it runs,
 * the hash is null and the size is 0.
 */
package com.sysazo.config.api.hub;

import com.sysazo.config.utils.Hash;
import com.sysazo.config.utils.StreamUtils;
import com.sysazo.config.utils.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * contains File either from repo(compressed dir) or user's PC
 */
public class ConfigDir implements Serializable, TransferableFileInfo {
    private String folderHash;
    private String name;
    private String type;
    private long size;
    private File sourceDir;
    private String sourceRecordHash;
    private String idInDeployment;

    /**
     * Set at construction: true means sourceDir is itself a zip archive to read as bytes; false
     * means a directory to compress.
     */
    private final boolean isZipped;
    public static final Pattern REMOTE_DIR_VALUE_PATTERN = Pattern.compile("\\S+://\\S+");

    public ConfigDir(File sourceDir, String name, String type, boolean isZipped) {
        this.sourceDir = sourceDir;
        this.name = name;
        this.type = type;
        this.isZipped = isZipped;
    }

    public ConfigDir(File sourceDir, String name, String type, String sourceRecordHash, boolean isZipped) {
        this.sourceDir = sourceDir;
        this.name = name;
        this.type = type;
        this.sourceRecordHash = sourceRecordHash;
        this.isZipped = isZipped;
    }

    public void beforeSerialization() throws Exception {
        byte[] bytes;
        if (isZipped) {
            try (InputStream in = new FileInputStream(sourceDir)) {
                bytes = StreamUtils.loadInputStreamToBytes(in);
            }
        } else {
            bytes = ZipUtil.zipDir(sourceDir.getAbsolutePath());
        }
        // The hash and size describe the exact zip bytes, not the raw folder contents.
        folderHash = Hash.toHex(Hash.forByteArray(bytes));
        size = bytes.length;
        // Clearing sourceDir makes needDownload return true from here on and leaves the File out
        // of the serialized form.
        sourceDir = null;
    }

    public boolean needDownload() {
        return sourceDir == null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public File getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(File sourceDir) {
        this.sourceDir = sourceDir;
    }

    @Override
    public String toCacheName() {
        // For name "conf" and hash "ab12" this gives "conf-ab12"; before beforeSerialization runs
        // it ends in "-null".
        return name + "-" + folderHash;
    }

    @Override
    public String getHash() {
        return folderHash;
    }

    @Override
    public long getSize() {
        return size;
    }

    public String getSourceRecordHash() {
        return sourceRecordHash;
    }

    public void setSourceRecordHash(String sourceRecordHash) {
        this.sourceRecordHash = sourceRecordHash;
    }

    public String getIdInDeployment() {
        return idInDeployment;
    }

    public void setIdInDeployment(String idInDeployment) {
        this.idInDeployment = idInDeployment;
    }

    public boolean isZipped() {
        return isZipped;
    }
}
