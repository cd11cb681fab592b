package com.sysazo.config.utils;

/**
 * Used when hash function throws exception
 */
public class HashException extends Exception {
    /**
     * Wraps the underlying cause so callers can see what failed.
     */
    public HashException(final String s, final Exception ex) {
        super(s, ex);
    }
    
    public HashException(final String s) {
        super(s);
    }
}
