package com.sysazo.config.utils;

/**
 * Receives progress updates as items are processed.
 */
public interface ProgressHandler {
    /**
     * Handle next progress item
     *
     * @param progress the current progress value
     */
    boolean processItem(int progress);
}
