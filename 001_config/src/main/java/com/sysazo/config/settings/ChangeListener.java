/*
 * Declares one no-argument, no-result callback, notifyListener, for implementers to supply.
 */
package com.sysazo.config.settings;

public interface ChangeListener {
    public void notifyListener();
}
