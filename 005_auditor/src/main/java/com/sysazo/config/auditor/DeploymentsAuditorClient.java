/*
 * Contract for recording deployment audit events: a bare engine action, an engine deployment, or a
 * solution deployment to a Kubernetes target, each with the acting user's information.
 */
package com.sysazo.config.auditor;

import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.Solution;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.auditor.api.KubernetesTarget;

public interface DeploymentsAuditorClient {
    void auditSimpleDeploymentAction(DeploymentsAuditorActions action, EngineGround engine, UserInfo userInfo);
    void auditDeployment(EngineGround engine, Deployment deployment, UserInfo userInfo);
    void auditSolutionDeployment(Solution solution, KubernetesTarget target, String deploymentStrategy, UserInfo userInfo);
}
