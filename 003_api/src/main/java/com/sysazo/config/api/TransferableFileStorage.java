package com.sysazo.config.api;

import com.sysazo.config.api.hub.TransferableFileInfo;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public interface TransferableFileStorage {
    /**
     * Put file to the storage
     */
    File put(TransferableFileInfo fileInfoToStore, InputStream fileInputStream, ServiceCallMethodHandler progressHandler) throws Exception;

    /**
     * Filter files by storage
     */
    <T extends TransferableFileInfo> List<T> filter(List<T> filesInfo) throws Exception;

    /**
     * Get file from the storage
     */
    File get(TransferableFileInfo fileInfoToGet) throws Exception;

    /**
     * Check file exists in the storage
     */
    boolean exists(TransferableFileInfo fileInfoToCheck) throws Exception;
}
