/*
 * Engine run backed by a pod. Control operations become commands executed in the pod through
 * ExecService, and the console is read from the pod log through the Kubernetes API. Commands that
 * drive the engine first locate the hieengine.sh script with a find inside the pod, so each such
 * operation issues two exec calls. File reads are mapped onto the engine root folder by
 * normalizing the requested name in resolveRootPath.
 */
package com.sysazo.config.kubenode;

import com.sysazo.config.api.EngineLoggerRestartResponse;
import com.sysazo.config.api.EngineProcessState;
import com.sysazo.config.api.EngineRun;
import com.sysazo.config.api.EngineStartProgress;
import com.sysazo.config.api.Message;
import com.sysazo.config.api.MessageHandler;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.console.ConsoleWriter;
import com.sysazo.config.kubenode.configuration.connector.KubeNodeConnectorConfiguration;
import com.sysazo.config.utils.StreamUtils;

import io.kubernetes.client.openapi.apis.CoreV1Api;
import io.kubernetes.client.openapi.models.V1Pod;
import io.kubernetes.client.util.Streams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Response;

public class PodEngineRun implements EngineRun {
    private ExecService execService;
    private String podId;
    private ConsoleWriter writer;
    private KubeApiProvider provider;
    private KubeNodeConnectorConfiguration configuration;

    public PodEngineRun(ExecService execService, String podId, KubeApiProvider provider, ConsoleWriter writer, KubeNodeConnectorConfiguration configuration) throws Exception {
        this.execService = execService;
        this.podId = podId;
        this.writer = writer;
        this.provider = provider;
        this.configuration = configuration;
    }

    @Override
    public void runEngine(List<Consumer<Process>> startListeners) throws Exception {

    }

    @Override
    public void stopEngine(UserInfo userInfo) throws Exception {
        // The script output is discarded. Failing to locate the script, or to start the exec,
        // surfaces as the thrown exception.
        String[] cmd = {getHieengineShLocation(podId), "stop"};
        byte[] ret = execService.exec(podId, cmd, false, configuration);
    }

    @Override
    public void killEngine() throws Exception {
        String[] cmd = {getHieengineShLocation(podId), "kill"};
        byte[] ret = execService.exec(podId, cmd, false, configuration);
    }

    @Override
    public void deleteEngine() {

    }

    @Override
    public void executeEngineCommand(String command) throws Exception {

    }

    @Override
    public String getPid() {
        return "";
    }

    /**
     * Any failure, including not finding the script, is reported as STOPPED. STARTED is tested
     * before STARTING, so output containing STARTED maps to STARTED. Text containing neither word
     * also gives STOPPED.
     */
    @Override
    public EngineProcessState getState() throws Exception {
        String status = null;
        try {
            String[] cmd = {getHieengineShLocation(podId), "status"};
            byte[] ret = execService.exec(podId, cmd, false, configuration);
            status = new String(ret);
        }catch(Exception e){
            return EngineProcessState.STOPPED;
        }

        if (status.contains("STARTED")) return EngineProcessState.STARTED;
        if (status.contains("STARTING")) return EngineProcessState.STARTING;
        return EngineProcessState.STOPPED;
    }


    /**
     * Reads the pod by id in the configured namespace, then fetches its whole log with a raw call
     * that uses the pod's own metadata name and namespace. On any error, the stack trace text is
     * written to the console as an error and returned in place of the log.
     */
    @Override
    public List<Message> getConsole(String lastMessageId) throws Exception {
        String s = "";

        try {
            CoreV1Api api = new CoreV1Api(provider.getApi(configuration));
            V1Pod pod = api.readNamespacedPod(podId, configuration.getKubernetesConfiguration().getNamespace()).execute();

            String namespace = pod.getMetadata().getNamespace();
            String name = pod.getMetadata().getName();

            Call call = api.readNamespacedPodLog(name, namespace).buildCall(null);
            Response response = call.execute();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try (InputStream in = response.body().byteStream()){
                Streams.copy(in,byteArrayOutputStream);
            }
            response.close();
            s = byteArrayOutputStream.toString("UTF-8");
        }catch (Exception e) {
            s = StreamUtils.getExceptionStack(e);
            writer.message(s, "error");
        }
        List<Message> ret = new ArrayList<>();
        // The -1 limit keeps trailing empty strings, so "a\nb\n" gives three messages: "a", "b"
        // and "". Each line gets a fresh random UUID and level info.
        String[] lines = s.split("\n",-1);
        for(String line:lines){
            ret.add(new Message(UUID.randomUUID().toString(), line, "info"));
        }
        return ret;
    }

    @Override
    public void registerHandler(MessageHandler messageHandler) {

    }

    @Override
    public void finish() {

    }

    @Override
    public void backupData(String backupDestDirectory) throws Exception {

    }

    @Override
    public File getRoot() {
        return null;
    }

    @Override
    public byte[] readFile(String name) throws Exception {
        // Content comes from cat in the pod, run on the name after it has been resolved against
        // the engine root.
        String[] cmd = {
                "cat", resolveRootPath(name)
        };
        return execService.exec(podId, cmd, false, configuration);
    }

    /**
     * Normalizes name segment by segment: empty and "." segments are skipped, and ".." drops the
     * previous segment, failing when there is nothing left to drop. Example: "a/./b/../c" becomes
     * "/opt/hie-engine/root/a/c", while "../x" throws. "a/.." resolves to the root folder itself.
     */
    private static String resolveRootPath(String name) throws Exception {
        List<String> parts = new ArrayList<>();
        for (String part : name.split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (part.equals("..")) {
                if (parts.isEmpty()) throw new Exception("Invalid file name: " + name);
                parts.remove(parts.size() - 1);
                continue;
            }
            parts.add(part);
        }
        return "/opt/hie-engine/root/" + String.join("/", parts);
    }

    @Override
    public String getEngineId() {
        return null;
    }

    @Override
    public EngineLoggerRestartResponse restartLogger(UserInfo userInfo) throws Exception {
        // OK is returned whenever the exec call completes; the script output is not examined.
        String[] cmd = {getHieengineShLocation(podId), "loggerReset"};
        byte[] ret = execService.exec(podId, cmd, false, configuration);
        return EngineLoggerRestartResponse.OK;
    }

    @Override
    public EngineStartProgress getProgress() throws Exception {
        try {
            // The UTF-8 script output is handed to EngineStartProgress to parse. Any failure gives
            // progress 0 with "Stopped".
            String[] cmd = {getHieengineShLocation(podId), "getProgress"};
            byte[] ret = execService.exec(podId, cmd, false, configuration);

            String str = new String(ret, StandardCharsets.UTF_8);

            return new EngineStartProgress(str);
        }catch(Exception e){
            return new EngineStartProgress(0, "Stopped", "");
        }
    }

    @Override
    public byte[] handleStepRequest(String boxId, byte[] o) throws Exception {
        throw new Exception("Not supported");
    }

    @Override
    public byte[] getJstack() throws Exception {
        // Runs jstack against process id 1 in a login shell, with the exec debug messages turned
        // on.
        String[] cmd = {"/bin/sh", "-l", "-c", "jstack -l 1 "};
        byte[] ret = execService.exec(podId, cmd, true, configuration);
        return ret;
    }

    @Override
    public String checkRuntimeVersion() throws Exception {
        return "";
    }

    @Override
    public void confirmJavaVersion(String version) throws Exception {

    }

    /**
     * Runs find under /opt/hie-engine in the pod and picks the shortest matching path, so a copy
     * nearer the top wins. For example, "/opt/hie-engine/hieengine.sh" beats
     * "/opt/hie-engine/x/hieengine.sh". Empty output throws. On a tie the first listed path is
     * kept, because only a strictly shorter path replaces it.
     */
    public String getHieengineShLocation(String podId) throws Exception {
        String shellCommand = "find /opt/hie-engine -name 'hieengine.sh'";
        String[] cmd = {"/bin/sh", "-c", shellCommand};
        byte[] ret = execService.exec(podId, cmd, false, configuration);

        String output = new String(ret, StandardCharsets.UTF_8);
        output = output.trim(); // Remove any whitespace or newlines
        if (output.isEmpty()) {
            throw new Exception("hieengine.sh not found in path: /opt/hie-engine");
        }

        // Split the output by newlines and return the shortest path
        String[] paths = output.split("\n");
        String shortestPath = null;
        for (String path : paths) {
            path = path.trim();
            if (!path.isEmpty() && (shortestPath == null || path.length() < shortestPath.length())) {
                shortestPath = path;
            }
        }

        if (shortestPath == null) {
            throw new Exception("hieengine.sh not found in path: /opt/hie-engine");
        }

        return shortestPath;
    }


}
