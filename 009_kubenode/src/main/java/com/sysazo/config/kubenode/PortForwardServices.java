/*
 * Keeps one PortForwardService per pod name and hands out local ports in sequence, starting at
 * POD_CONTROL_INTERFACE_PORT. Every forward targets that same port inside the pod.
 */
package com.sysazo.config.kubenode;

import com.sysazo.config.console.ConsoleWriter;

import java.util.HashMap;
import java.util.Map;

public class PortForwardServices {
    private Map<String, PortForwardService> serviceMap = new HashMap<>();
    private ConsoleWriter consoleWriter;
    private String namespace;
    public static final int POD_CONTROL_INTERFACE_PORT = 9876;
    private int currentPort = POD_CONTROL_INTERFACE_PORT;


    public PortForwardServices(ConsoleWriter consoleWriter, String namespace) {
        this.consoleWriter = consoleWriter;
        this.namespace = namespace;
    }


    /**
     * Synchronized so the map and the port counter change together. For example, the first pod
     * gets local port 9876 and the second gets 9877, and both forward to 9876. A known pod's
     * service is reused after ensure.
     */
    public synchronized PortForwardService getService(String pod) throws Exception {
        if (serviceMap.containsKey(pod)) {
            PortForwardService portForwardService = serviceMap.get(pod);
            portForwardService.ensure();
            return portForwardService;
        } else {
            PortForwardService portForwardService = new PortForwardService(namespace, pod, currentPort++, POD_CONTROL_INTERFACE_PORT, consoleWriter);
            serviceMap.put(pod, portForwardService);
            portForwardService.ensure();
            return portForwardService;
        }

    }

}
