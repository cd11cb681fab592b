/*
 * Forwards one local TCP port to a pod port through the Kubernetes client port-forward. A
 * background thread opens the forward, listens on the local port and accepts a single client
 * connection. It then starts two threads that copy bytes in each direction between that socket and
 * the pod stream. The caller blocks for up to about four seconds waiting for the established flag,
 * which that thread sets only after a client has connected.
 */
package com.sysazo.config.kubenode;

import com.sysazo.config.console.ConsoleWriter;
import com.sysazo.config.utils.StreamUtils;

import io.kubernetes.client.PortForward;
import io.kubernetes.client.util.Streams;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class PortForwardService {
    private String nameSpace;
    private String pod;
    private int localPort;
    private int targetPort;

    private ConsoleWriter consoleWriter;

    private ServerSocket ss;

    /**
     * Set by the master thread once both copy threads are running. While it is true, ensure and
     * tryToEstablishForwarding return immediately.
     */
    private boolean established;

    private Thread masterThread;
    private Thread outThread;
    private Thread inThread;

    public PortForwardService(String nameSpace, String pod, int localPort, int targetPort, ConsoleWriter consoleWriter) {
        this.nameSpace = nameSpace;
        this.pod = pod;
        this.localPort = localPort;
        this.targetPort = targetPort;
        this.consoleWriter = consoleWriter;
    }


    public void ensure() throws Exception {
        if (established) return;
        tryToEstablishForwarding();
    }

    public void reestablish() throws Exception {

    }

    private void closeAll() {
        try {
            ss.close();
        } catch (Exception ignored) {
        }

    }

    /**
     * Synchronized so that concurrent ensure calls cannot start two master threads at once. The
     * wait loop checks the flag every 500 ms and stops when it is set or when wait reaches 4000,
     * which is after eight sleeps. It returns normally either way, leaving the master thread
     * waiting in accept if no client has connected yet.
     */
    private synchronized void tryToEstablishForwarding() throws Exception {
        if (established) return;
        masterThread = new Thread(() -> {
            try {
                PortForward forward = new PortForward();
                List<Integer> ports = new ArrayList<>();
                ports.add(targetPort);
                PortForward.PortForwardResult result = forward.forward(nameSpace, pod, ports);

                consoleWriter.message("Forwarding " + pod + " from " + localPort + " to " + targetPort, "info");

                ss = new ServerSocket(localPort);
                Socket s = ss.accept();
                consoleWriter.message("Connected!", "info");

                outThread = new Thread(() -> {
                    try {
                        // Pod to client: data arriving from targetPort is written to the accepted
                        // socket.
                        Streams.copy(result.getInputStream(targetPort), s.getOutputStream());
                    } catch (Exception ex) {
                        consoleWriter.message(StreamUtils.getExceptionStack(ex), "error");
                    }
                });
                outThread.start();

                inThread = new Thread(() -> {
                    try {
                        // Client to pod: bytes read from the socket are sent on the forward's
                        // outbound stream for targetPort.
                        Streams.copy(s.getInputStream(), result.getOutboundStream(targetPort));
                    } catch (IOException ex) {
                        consoleWriter.message(StreamUtils.getExceptionStack(ex), "error");
                    }
                });
                inThread.start();
                established = true;
            } catch (Exception e) {
                consoleWriter.message(StreamUtils.getExceptionStack(e), "error");
            }


        });
        masterThread.start();

        int wait = 0;
        while (true) {
            if (established) break;

            if (wait >= 4000) {
                break;
            }
            Thread.sleep(500);
            wait += 500;
        }
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public int getTargetPort() {
        return targetPort;
    }

    public void setTargetPort(int targetPort) {
        this.targetPort = targetPort;
    }
}
