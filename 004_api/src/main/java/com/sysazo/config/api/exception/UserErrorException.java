package com.sysazo.config.api.exception;

/**
 * Used for errors made by user.
 */
public class UserErrorException extends Exception {

    public UserErrorException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception as the cause.
     */
    public UserErrorException(String message, Exception e) {
        super(message, e);
    }
}
