package com.sysazo.config.api.appinfo;

/**
 * One jar listed in a module descriptor: name and hash.
 */
public class Jar {

    private final String name;
    private final String hash;

    /**
     * size is accepted but not stored; only name and hash are kept.
     */
    public Jar(String name, long size, String hash) {
        this.name = name;
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public String getHash() {
        return hash;
    }
}
