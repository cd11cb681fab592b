package com.sysazo.config.s3cli;

/**
 * Store of whole objects addressed by bucket and key.
 */
public interface ObjectStorage extends AutoCloseable {

    /**
     * Whole-object calls: data is passed and returned as complete byte arrays.
     */
    void uploadObject(String bucket, String key, byte[] data) throws Exception;

    byte[] downloadObject(String bucket, String key) throws Exception;
}
