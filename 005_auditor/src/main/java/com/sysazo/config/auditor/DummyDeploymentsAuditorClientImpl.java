package com.sysazo.config.auditor;

import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.Solution;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.auditor.api.KubernetesTarget;

/**
 * No-op auditor client: every method accepts its arguments and returns without reading them, so
 * nothing is built, logged or sent. Its package-private constructor means instances are created
 * inside this package, as the factory's createDummyClient does.
 */
public class DummyDeploymentsAuditorClientImpl implements DeploymentsAuditorClient {

    DummyDeploymentsAuditorClientImpl() {
    }

    @Override
    public void auditSimpleDeploymentAction(DeploymentsAuditorActions action, EngineGround engine, UserInfo userInfo) {
        // empty method
    }

    @Override
    public void auditDeployment(EngineGround engine, Deployment deployment, UserInfo userInfo) {
        // empty method
    }

    @Override
    public void auditSolutionDeployment(Solution solution, KubernetesTarget target,
            String deploymentStrategy, UserInfo userInfo) {
        // empty method
    }

}
