/*
 * Lifecycle states that AsyncEngineProcess checks before starting, stopping or executing commands.
 */
package com.sysazo.config.api;

public enum EngineProcessState {
    STOPPED,
    STARTING,
    STARTED
}
