/*
 * Declares a callback interface with one no-argument method, notifyListener.
 */
package com.sysazo.config.utils;

public interface ChangeListener {
    void notifyListener();
}
