package com.sysazo.config.node.audit;

/**
 * Actions which can be audited.
 */
public enum DeploymentsAuditorActions {
    /**
     * The constant name is written verbatim into the action element, so renaming a constant
     * changes the audit output.
     */
    ENGINE_DEPLOY,
    ENGINE_REMOVE,
    ENGINE_START,
    ENGINE_STOP,
    ENGINE_KILL,
    ENGINE_RESTART,
    ENGINES_CLEAR,
}
