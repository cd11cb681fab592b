package com.sysazo.config.node.audit;

import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.UserInfo;

/**
 * Both methods return before anything is delivered. The shown implementation logs failures instead
 * of throwing them back to the caller.
 */
public interface DeploymentsAuditorClient {
    /**
     * Audits a simple deployment action. This function is asynchronous.
     * @param userInfo Can be null.
     */
    void auditSimpleDeploymentAction(final DeploymentsAuditorActions action, final EngineGround engine, final UserInfo userInfo);
    /**
     * Collects the deployment details (config, profile, java opts) and sends them to the auditor.<br>
     * This function is asynchronous.
     * @param engine Deployed engine.
     * @param deployment Deployment config.
     * @param userInfo Can be null.
     */
    void auditDeployment(final EngineGround engine, final Deployment deployment, final UserInfo userInfo);
}
