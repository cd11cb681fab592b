/*
 * Implements EngineProcess for an engine in a pod by forwarding calls to a KubeNodeServiceProxy
 * with the pod id. The forwarded calls are console, state, stop, kill, jstack, file reads, logger
 * restart and step requests, and most also carry the connector name. Most calls use the proxy
 * captured at construction. handleStepRequest instead keeps one proxy per thread id in a
 * synchronized map and opens new connections through the domain wrapper's factory. Failures from
 * stop, kill, jstack, readFile, restartLogger and step requests are logged and unwrapped by
 * handleGateException before being rethrown.
 */
package com.sysazo.config.api;

import com.sysazo.config.jgate.exceptions.GateIOException;
import com.sysazo.config.utils.StreamUtils;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PodEngineProcess implements EngineProcess {

    private final String connectorName;
    private KubeNodeServiceProxy proxy;
    private String podId;
    private KubeNodeServiceProxyWithDomain proxyWithDomain;

    private static final Logger logger = LoggerFactory.getLogger(PodEngineProcess.class);
    /**
     * Maps a thread id to the proxy that thread uses for step requests. The constructing thread
     * starts with the same proxy that the proxy field holds.
     */
    private Map<Long, KubeNodeServiceProxy> proxiesByThreads = Collections.synchronizedMap(new HashMap<>());

    public PodEngineProcess(KubeNodeServiceProxyWithDomain proxyWithDomain, String podId, String connectorName) {
        this.connectorName = connectorName;
        this.proxiesByThreads.put(Thread.currentThread().getId(), proxyWithDomain.getProxy());
        this.proxyWithDomain = proxyWithDomain;
        this.proxy = proxyWithDomain.getProxy();
        this.podId = podId;
    }

    @Override
    public String getPid() throws Exception {
        return "";
    }

    @Override
    public String getConsole() {
        try {
            // Passes an empty last-message id and joins each Message's toString with a newline.
            // Any failure returns the exception's stack text instead of throwing.
            List<Message> messages = this.proxy.readPodConsole(this.podId, "", connectorName);
            StringBuilder builder = new StringBuilder();
            for (Message m : messages) {
                builder.append(m).append("\n");
            }

            return builder.toString();
        } catch (Exception e) {
            return StreamUtils.getExceptionStack(e);
        }
    }

    @Override
    public List<Message> getConsole(String lastMessageId) throws Exception {
        return this.proxy.readPodConsole(this.podId, lastMessageId, connectorName);
    }

    @Override
    public EngineProcessState getState() {
        try {
            // Any exception from the state query is reported as STOPPED instead of being thrown.
            return this.proxy.getState(this.podId, connectorName);
        } catch (Exception e) {
            return EngineProcessState.STOPPED;
        }
    }

    @Override
    public void stopProcess(UserInfo userInfo) throws Exception {
        try {
            this.proxy.stopPod(this.podId, userInfo, connectorName);
        } catch (Exception e) {
            throw handleGateException(e);
        }
    }

    @Override
    public void startProcess(UserInfo userInfo, List<Consumer<Process>> startConsumers) throws Exception {
    }

    @Override
    public byte[] getJstack() throws Exception {
        try {
            // try-with-resources closes the stream after it is read into bytes, and also when
            // reading fails.
            try (InputStream is = this.proxy.getJstack(this.podId, connectorName)) {
                return StreamUtils.loadInputStreamToBytes(is);
            }
        } catch (Exception e) {
            throw handleGateException(e);
        }
    }

    @Override
    public String checkRuntimeVersion() throws Exception {
        return "";
    }

    @Override
    public void confirmRuntimeVersion(String checkedVersion) throws Exception {
    }

    @Override
    public void restartProcess(UserInfo userInfo) throws Exception {
        //TODO implementation
    }

    @Override
    public void killProcess(UserInfo userInfo) throws Exception {
        try {
            this.proxy.killEngine(this.podId, userInfo, connectorName);
        } catch (Exception e) {
            throw handleGateException(e);
        }
    }

    @Override
    public void executeEngineCommand(String levelUUID) throws Exception {
    }

    @Override
    public byte[] handleStepRequest(String extNoteId, byte[] stepRequest) throws Exception {
        //Each of threads have one service proxy connection
        long id = Thread.currentThread().getId();
        // A thread with no entry gets a new connection from the factory. That connection is stored
        // and reused for the thread's later step requests.
        KubeNodeServiceProxy proxy = this.proxiesByThreads.getOrDefault(id, null);
        if (proxy == null) {
            proxy = this.proxyWithDomain.constructNewProxy();
            this.proxiesByThreads.put(id, proxy);
        }

        try {
            // Unlike the other remote calls here, the step request does not carry the connector
            // name.
            return proxy.handleStepRequest(extNoteId, stepRequest, this.podId);
        } catch (Exception e) {
            throw handleGateException(e);
        }
    }

    @Override
    public byte[] readFile(String path) throws Exception {
        try {
            return this.proxy.readFile(this.podId, path, connectorName);
        } catch (Exception e) {
            throw handleGateException(e);
        }
    }

    @Override
    public EngineLoggerRestartResponse restartLogger(UserInfo userInfo) throws Exception {
        try {
            this.proxy.restartLogger(podId, userInfo, connectorName);
            // OK is returned only when the remote call completes; any failure is rethrown instead.
            return EngineLoggerRestartResponse.OK;
        } catch (Exception e) {
            throw handleGateException(e);
        }
    }

    /**
     * Unwraps the GateIOException and InvocationTargetException layers to reach the underlying exception.
     *
     * @param e exception
     */
    private Exception handleGateException(Exception e) {
        // The original exception is logged at warn level before any unwrapping, so the full chain
        // stays visible in the log.
        logger.warn("", e);

        Exception ex = e;
        // When the direct cause is not a GateIOException, e is returned as it is. Otherwise the
        // outer exception is dropped and the GateIOException becomes the candidate.
        if (ex.getCause() == null || !(ex.getCause() instanceof GateIOException)) {
            return ex;
        }
        ex = (Exception) ex.getCause();
        // If the GateIOException wraps an InvocationTargetException, that wrapper's cause is
        // returned when it is an Exception, and the wrapper itself otherwise. Example: X wrapping
        // a GateIOException that wraps an InvocationTargetException around an
        // IllegalStateException yields the IllegalStateException.
        if (ex.getCause() != null && ex.getCause() instanceof InvocationTargetException) {
            ex = (Exception) ex.getCause();
            if (ex.getCause() != null && ex.getCause() instanceof Exception) {
                return (Exception) ex.getCause();
            }
            return ex;
        }
        return ex;
    }
}
