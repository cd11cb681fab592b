/*
 * Checked exception for a module with invalid configs or settings; it adds a fixed header before
 * the given message.
 */
package com.sysazo.config.core.properties;

public class InvalidModuleException extends Exception {

    public InvalidModuleException(String errMsg) {
        super("There is some module with invalid configs or settings:\n" + errMsg);
    }
}
