package com.sysazo.config.api.release;

/**
 * The jars of a release do not match its signed release info.
 */
public class ReleaseVerificationException extends Exception {

    /**
     * A checked exception, so callers must handle a release that fails to match.
     */
    public ReleaseVerificationException(String message) {
        super(message);
    }
}
