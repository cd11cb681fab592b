package com.sysazo.config.api;

import java.io.Serializable;

/**
 * Name, size, modification time and kind of one file or folder.
 */
public class FileInfo implements Serializable {

    /**
     * Fields stay null, 0 or false until set. Size and date have setters but no getters here.
     */
    private String name;
    private long size;
    private long date;
    private boolean folder;
    private String absolutePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }
}
