package com.sysazo.config.api.hub;

import com.sysazo.config.utils.ProgressHandler;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;

public interface MultipleDownloaderHandler extends ProgressHandler, ServiceCallMethodHandler {
    /**
     * Decides if file need to be imported or not
     * @return true if file need to be imported, false if not
     */
    boolean processAll(int index, String name, String hash);

    void processError(Exception e);
    void processFinish();
}
