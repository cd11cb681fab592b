/*
 * Runs a body with a runner script file and parameters; also exposes a domain and reload.
 */
package com.sysazo.config.api;

import java.io.File;
import java.util.Map;

public interface EngineExecutor {

    String execute(String body, File runnerScriptFile, Map<String, Object> params) throws Exception;

    String getDomain();

    void reload() throws Exception;
}
