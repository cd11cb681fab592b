/*
 * Returns a content stream for a download driven by the given handler.
 */
package com.sysazo.config.api.hub;

import java.io.InputStream;

public interface ConfigDirDownloader {

    public InputStream download(MultipleDownloaderHandler handler);

}
