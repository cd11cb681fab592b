/*
 * Stands in for the HTTP auditor client: both methods return immediately, building and sending
 * nothing, so callers can audit without any endpoint.
 */
package com.sysazo.config.node.audit;

import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.UserInfo;

public class DummyDeploymentsAuditorClientImpl implements DeploymentsAuditorClient {
    @Override
    public void auditSimpleDeploymentAction(DeploymentsAuditorActions action, EngineGround engine, UserInfo userInfo) {
        return;
    }

    @Override
    public void auditDeployment(EngineGround engine, Deployment deployment, UserInfo userInfo) {
        return;
    }
}
