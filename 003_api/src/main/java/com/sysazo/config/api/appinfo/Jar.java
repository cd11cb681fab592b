package com.sysazo.config.api.appinfo;

/**
 * One jar listed in a module descriptor: name, size in bytes (0 when not given) and hash.
 */
public class Jar {

    private final String name;
    private final long size;
    private final String hash;

    public Jar(String name, long size, String hash) {
        this.name = name;
        this.size = size;
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getHash() {
        return hash;
    }
}
