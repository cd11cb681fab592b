/*
 * Pairs a deployment with the solution it belongs to, or with null when built through the
 * one-argument constructor; the auditor writes a container image only when a solution is present.
 */
package com.sysazo.config.auditor;

import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.Solution;

class DeploymentHolder {
    private final Deployment deployment;
    private final Solution solution;

    public DeploymentHolder(Deployment deployment) {
        this(deployment, null);
    }

    public DeploymentHolder(Deployment deployment, Solution solution) {
        this.deployment = deployment;
        this.solution = solution;
    }

    public Deployment getDeployment() {
        return deployment;
    }

    public Solution getSolution() {
        return solution;
    }
}
