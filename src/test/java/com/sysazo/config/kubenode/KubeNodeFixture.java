/*
 * Starts an in-process Kubernetes API server (KubeApiStandIn) and a KubeNode child JVM, then gives
 * tests clients for both. The constructor is private, so start() is the way in. start() starts the
 * API server first, because the config must hold its port. It then writes the config, launches the
 * node on this JVM's classpath and polls until the node's port accepts a connection. The node's
 * stdout and stderr go to node.out in the temp folder, which nodeOutput() reads for failure
 * messages and log checks. close() stops the node and then the API server.
 */
package com.sysazo.config.kubenode;

import com.sysazo.config.api.KubeNodeBaseServiceProxy;
import com.sysazo.config.api.KubeNodeProxyFactory;
import com.sysazo.config.api.KubeNodeServiceProxy;
import com.sysazo.config.jgate.SocketGateNode;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.stubs.kube.KubeApiStandIn;

import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.util.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test support: the Kubernetes API stand-in (stubs KubeApiStandIn) in this JVM on a free port, and
 * the kube node (009 KubeNode.main) in a child JVM on a free port, from a config file written into
 * a temporary folder in the form of 009_kubenode/config/kubenode.xml. The node migrates the config's
 * kubernetes / dockerRegistry / s3storage elements into the connector named after clientId, whose
 * S3 bucket is clientId. The S3 server is s3rver on 127.0.0.1 (port from S3_TEST_PORT, default 4568).
 */
final class KubeNodeFixture implements AutoCloseable {

    /**
     * Written into the config's access element; proxy() with no arguments logs in with them.
     */
    static final String USER = "admin";
    static final String PASSWORD = "secret";
    /**
     * Namespace written into the kubernetes element; tests put their cluster objects and pod log
     * files under it.
     */
    static final String NAMESPACE = "hie";
    /**
     * Used as both the access key and the secret key of the s3storage element.
     */
    static final String S3_KEY = "S3RVER";

    /**
     * Temp folder and the node's working directory: it holds kubenode.xml, node.out, the API
     * server data under kube, and the storage and console roots.
     */
    final File dir;
    final String connector;
    final KubeApiStandIn standIn;
    final File standInData;
    /**
     * Node port picked by freePort() before launch; awaitPort() and both proxy methods use it.
     */
    final int port;
    /**
     * Child JVM running KubeNode; it stays null if start() fails before the launch, and close()
     * allows for that.
     */
    Process node;

    private KubeNodeFixture(File dir, String connector, KubeApiStandIn standIn, File standInData, int port) {
        this.dir = dir;
        this.connector = connector;
        this.standIn = standIn;
        this.standInData = standInData;
        this.port = port;
    }

    /** clientId: connector name and S3 bucket; registryUser empty = no image pull secret. */
    static KubeNodeFixture start(Path tmp, String clientId, boolean develMode, String registryUser) throws Exception {
        File dir = tmp.toFile();
        File standInData = new File(dir, "kube");
        // Port 0 lets the API server take any free port; kubeUrl() then reads the real one for the
        // config.
        KubeApiStandIn standIn = new KubeApiStandIn(standInData);
        standIn.start(0);
        int port = freePort();
        // The fixture is built before the node launches, so the catch below can stop the API
        // server (and the node, if it is running) when a later step fails.
        KubeNodeFixture fixture = new KubeNodeFixture(dir, clientId, standIn, standInData, port);
        try {
            File config = new File(dir, "kubenode.xml");
            // clientId and the other values are put into the XML without escaping, so they must
            // not contain quotes or angle brackets. An empty registryUser also leaves the registry
            // password empty.
            Files.writeString(config.toPath(), "<node clientId=\"" + clientId + "\" develMode=\"" + develMode + "\" readonly=\"false\">\n"
                    + "    <upgrade nodeRoot=\"" + dir.getAbsolutePath() + "\"/>\n"
                    + "    <server port=\"" + port + "\"/>\n"
                    + "    <access user=\"" + USER + "\" password=\"" + PASSWORD + "\"/>\n"
                    + "    <storage root=\"" + new File(dir, "storage").getAbsolutePath() + "\"/>\n"
                    + "    <console root=\"" + new File(dir, "console").getAbsolutePath() + "\"/>\n"
                    + "    <engine javaBinDir=\"\" minPort=\"8311\" maxPort=\"8399\"/>\n"
                    + "    <kubernetes url=\"" + kubeUrl(standIn) + "\" token=\"test\" namespace=\"" + NAMESPACE
                    + "\" kubeConfigPath=\"\" type=\"\" debug=\"false\"/>\n"
                    + "    <dockerRegistry url=\"registry.example:5000\" user=\"" + registryUser + "\" password=\""
                    + (registryUser.isEmpty() ? "" : "registry-pw") + "\" hardCodedRelease=\"\"/>\n"
                    + "    <s3storage url=\"" + s3Url() + "\" accessKey=\"" + S3_KEY + "\" secretKey=\"" + S3_KEY
                    + "\" region=\"us-east-1\" aesSecret=\"test-aes\" s3Bucket=\"" + clientId + "\"/>\n"
                    + "</node>\n");
            // Runs KubeNode with this JVM's java binary and classpath, passing the config path as
            // the only argument.
            List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getAbsolutePath(),
                    "-cp", System.getProperty("java.class.path"), "com.sysazo.config.kubenode.KubeNode", config.getAbsolutePath()));
            // Stderr is merged into stdout and appended, not truncated, to node.out.
            fixture.node = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "node.out"))).start();
            fixture.awaitPort();
            return fixture;
        } catch (Exception e) {
            // Cleans up whatever was started, then rethrows the original failure.
            fixture.close();
            throw e;
        }
    }

    static String kubeUrl(KubeApiStandIn standIn) {
        return "http://127.0.0.1:" + standIn.getPort();
    }

    /** A client of the stand-in, for setting up and checking the cluster side. */
    ApiClient kubeClient() {
        // Same token as the config; the false third argument turns off certificate checks.
        return Config.fromToken(kubeUrl(standIn), "test", false);
    }

    KubeNodeServiceProxy proxy() throws Exception {
        return proxy(USER, PASSWORD);
    }

    KubeNodeServiceProxy proxy(String user, String password) throws Exception {
        // A new proxy is built on every call, so tests can log in with other credentials.
        return new KubeNodeProxyFactory("http://127.0.0.1:" + port, user, password, null).createProxy();
    }

    /** The "base" service; KubeNodeProxyFactory only hands out "service". */
    KubeNodeBaseServiceProxy baseProxy(String user, String password) throws Exception {
        GateNodeConfiguration configuration = new GateNodeConfiguration();
        configuration.addInt("DISABLE_CLIENT_CALLING", 1);
        // Connects through SocketGateNode and asks for the proxy named base; the cast throws
        // ClassCastException if another proxy type comes back.
        return (KubeNodeBaseServiceProxy) new SocketGateNode(configuration)
                .connect("http://127.0.0.1:" + port, user, password).getProxy("base", false);
    }

    private void awaitPort() throws Exception {
        // Polls every 100 ms for up to 30 s. Each round first checks that the node is still
        // running, so a crash fails at once with its output rather than after the timeout.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            if (!node.isAlive()) {
                throw new IllegalStateException("node exited with " + node.exitValue() + ": " + nodeOutput());
            }
            // A successful connect means the node is listening; the socket is closed right away.
            try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("node did not open port " + port + ": " + nodeOutput());
    }

    String nodeOutput() throws IOException {
        File out = new File(dir, "node.out");
        // Empty string while the node has not written anything yet.
        return out.exists() ? Files.readString(out.toPath()) : "";
    }

    @Override
    public void close() throws Exception {
        // Asks the node to stop and waits 10 s, then kills it and waits up to 10 s more; the API
        // server is stopped also when node is null or has already exited.
        if (node != null && node.isAlive()) {
            node.destroy();
            if (!node.waitFor(10, TimeUnit.SECONDS)) {
                node.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
            }
        }
        standIn.stop();
    }

    static int s3Port() {
        String env = System.getenv("S3_TEST_PORT");
        // The value is trimmed, so " 9000 " gives 9000; a value that is not a number throws
        // NumberFormatException.
        return env == null || env.isBlank() ? 4568 : Integer.parseInt(env.trim());
    }

    static String s3Url() {
        return "http://127.0.0.1:" + s3Port();
    }

    static boolean s3Answers() {
        try (Socket socket = new Socket()) {
            // One-second connect timeout; a refused connection or a timeout gives false.
            socket.connect(new InetSocketAddress("127.0.0.1", s3Port()), 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The deadline is checked only after a false result, so a condition that is true at once
     * returns even with timeout 0. With 1000 ms the condition is checked about six times, 200 ms
     * apart.
     */
    static void await(BooleanSupplier condition, long timeoutMillis, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(200);
        }
    }

    static int freePort() throws IOException {
        // Port 0 on loopback makes the OS pick a free port; the socket is closed before the number
        // is returned.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
