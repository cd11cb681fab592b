/*
 * Result values returned by restartLogger on engine processes and runs.
 */
package com.sysazo.config.api;

public enum EngineLoggerRestartResponse {
    UNSUPPORTED,
    OK,
    FAIL
}
