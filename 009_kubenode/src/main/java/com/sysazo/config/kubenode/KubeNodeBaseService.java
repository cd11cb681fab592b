/*
 * Remote methods on the "base" gate service: a fixed version number of 0, whether the node built
 * its main service, and a way for a client to stop the node's gate.
 */
package com.sysazo.config.kubenode;

import com.sysazo.config.jgate.annotations.GateMethod;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KubeNodeBaseService {
    private static final Logger log = LoggerFactory.getLogger(KubeNodeBaseService.class);
    private final KubeNode kubeNode;
    private final File rootDir;

    public KubeNodeBaseService(KubeNode kubeNode, File rootDir){
        this.kubeNode = kubeNode;
        this.rootDir = rootDir;
    }

    @GateMethod
    public int getVersion() throws Exception {
        return 0;
    }

    @GateMethod
    public boolean isMainServiceLoaded() throws Exception {
        return kubeNode.hasMainService();
    }

    /**
     * Delegates to KubeNode.stop, which closes every gate receiver and clears the gate.
     */
    @GateMethod
    public void stop() throws Exception {
        kubeNode.stop();
    }

}
