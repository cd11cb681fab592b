package com.sysazo.config.api.release;

/**
 * A jar name with the hash the release info expects for it.
 */
public class JarInfo {

    private final String hash;

    /**
     * Only the hash is stored; name is not kept.
     */
    public JarInfo(String name, String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }
}
