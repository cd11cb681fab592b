/*
 * Audit event actions; each constant's name becomes the event's action text.
 */
package com.sysazo.config.auditor;

public enum DeploymentsAuditorActions {
    ENGINE_DEPLOY,
    ENGINE_REMOVE,
    ENGINE_START,
    ENGINE_STOP,
    ENGINE_KILL,
    ENGINE_RESTART,
    ENGINES_CLEAR,
    SOLUTION_DEPLOY
}
