/*
 * Runs a command inside a pod through the Kubernetes client exec call and returns the bytes the
 * command wrote to standard output. A helper thread drains that output while the caller waits for
 * the process. The caller then joins the thread, so the buffer is complete before it is returned.
 */
package com.sysazo.config.kubenode;

import com.sysazo.config.console.ConsoleWriter;
import com.sysazo.config.kubenode.configuration.KubeNodeConfiguration;
import com.sysazo.config.kubenode.configuration.connector.KubeNodeConnectorConfiguration;

import io.kubernetes.client.Exec;
import io.kubernetes.client.util.Streams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ExecService {
    private KubeNodeConfiguration kubeNodeConfiguration;
    private KubeApiProvider kubeApiProvider;
    private ConsoleWriter writer;

    public ExecService(KubeApiProvider kubeApiProvider, KubeNodeConfiguration kubeNodeConfiguration, ConsoleWriter writer) {
        this.kubeNodeConfiguration = kubeNodeConfiguration;
        this.kubeApiProvider = kubeApiProvider;
        this.writer = writer;
    }

    /**
     * Runs cmd in pod podId, in the namespace from the connector configuration, with stdin and tty
     * both off. Only the process input stream, which is the command's standard output, is
     * collected. When debug is true, each stage is reported through the console writer.
     */
    public byte[] exec(String podId, String[] cmd, boolean debug, KubeNodeConnectorConfiguration configuration) throws Exception {
        Exec exec = new Exec();
        final Process proc = exec.exec(configuration.getKubernetesConfiguration().getNamespace(), podId, cmd, false, false);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        Thread out = new Thread(() -> {
            try {
                if (debug) writer.message("Exec Start", "info");
                Streams.copy(proc.getInputStream(), outputStream);
                if (debug) writer.message("Exec OK", "info");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
        out.start();
        if (debug) writer.message("After start", "info");
        proc.waitFor();
        if (debug) writer.message("After waitFor", "info");
        // Joining after waitFor lets the copy thread reach end of stream. An IOException in the
        // copy is only printed, so the returned bytes can be partial.
        out.join();
        if (debug) writer.message("After Join", "info");
        proc.destroy();
        if (debug) writer.message("After Destroy", "info");
        return outputStream.toByteArray();
    }
}
