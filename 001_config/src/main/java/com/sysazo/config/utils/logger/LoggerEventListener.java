/*
 * No-argument callback, registered on RedirectConsole's line buffer through registerListener.
 */
package com.sysazo.config.utils.logger;

import java.util.EventListener;

public interface LoggerEventListener extends EventListener {
    public void onEvent();
}
