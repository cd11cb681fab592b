/*
 * Tests the ReleaseNode main class: starting from the shipped sample config, rejecting bad
 * command-line arguments, and the stop-engines command. Each test uses its own temp folder. The
 * node is closed by try-with-resources. The command-line runs are separate JVMs started by
 * NodeFixture.java, whose output goes to a file that the test reads after the process exits.
 */
package com.sysazo.config.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.sysazo.config.api.EngineProcessState;
import com.sysazo.config.api.ReleaseNodeProxy;
import com.sysazo.config.api.ReleaseNodeProxyFactory;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

/**
 * ReleaseNode starts from a config file; the configured user and password get in, others do not;
 * "ReleaseNode &lt;config&gt; stop-engines" stops the running engines.
 */
@EnabledOnOs({OS.LINUX, OS.MAC})
class ReleaseNodeStartTest {

    /** The sample config as shipped (port 8020, admin/admin, relative root), started in a temp folder. */
    @Test
    void sampleConfigStartsAndChecksPassword(@TempDir Path tmp) throws Exception {
        // The sample config fixes port 8020, so the test is skipped, not failed, when that port is
        // taken.
        assumeTrue(portFree(8020), "port 8020 is in use");
        // The sample is read from a path relative to the working directory.
        String sample = Files.readString(Path.of("011_node/config/node.xml"));
        try (NodeFixture node = NodeFixture.start(tmp.toFile(), sample, 8020)) {
            // The proxy uses the admin/admin credentials from the sample config.
            ReleaseNodeProxy proxy = new ReleaseNodeProxyFactory("http://localhost:8020", "admin", "admin", null).createProxy();
            assertEquals("141", proxy.getVersion());
            // The sample's relative root resolves inside the temp folder, where the node writes
            // keep-alive-settings.xml on start.
            assertTrue(new File(tmp.toFile(), "root/deployments/keep-alive-settings.xml").isFile());

            // A wrong password fails with "Access Denied"; an unknown user is refused as well.
            Exception refused = assertThrows(Exception.class, () ->
                    new ReleaseNodeProxyFactory("http://localhost:8020", "admin", "wrong", null).createProxy().getVersion());
            assertTrue(String.valueOf(refused).contains("Access Denied"), String.valueOf(refused));
            assertThrows(Exception.class, () ->
                    new ReleaseNodeProxyFactory("http://localhost:8020", "other", "admin", null).createProxy().getVersion());
        }
    }

    @Test
    void argumentsAreChecked(@TempDir Path tmp) throws Exception {
        File out = new File(tmp.toFile(), "out.txt");
        // Without a config path, the JVM must exit with 1 and print the missing-parameter message.
        Process noArgs = NodeFixture.java(tmp.toFile(), out, "com.sysazo.config.node.ReleaseNode");
        assertTrue(noArgs.waitFor(30, TimeUnit.SECONDS));
        assertEquals(1, noArgs.exitValue());
        assertTrue(Files.readString(out.toPath()).contains("Missing required config-path parameter!"));

        File config = new File(tmp.toFile(), "node.xml");
        // A valid config is written first, so the failure comes from the unknown command and not
        // from the config.
        Files.writeString(config.toPath(), NodeFixture.config(tmp.toFile(), NodeFixture.freePort(), null, 120_000));
        Process unknown = NodeFixture.java(tmp.toFile(), out, "com.sysazo.config.node.ReleaseNode", config.getAbsolutePath(), "other");
        assertTrue(unknown.waitFor(30, TimeUnit.SECONDS));
        assertEquals(1, unknown.exitValue());
        assertTrue(Files.readString(out.toPath()).contains("Unknown command 'other'"));
    }

    @Test
    void stopEnginesStopsRunningEngines(@TempDir Path tmp) throws Exception {
        try (NodeFixture node = NodeFixture.start(tmp, null, 120_000)) {
            ReleaseNodeProxy proxy = node.proxy();
            NodeFixture.Release release = node.new Release();
            String first = release.deploy(proxy, "stop-one", "Stop one");
            String second = release.deploy(proxy, "stop-two", "Stop two");
            proxy.startProcess(first, NodeFixture.user());
            proxy.startProcess(second, NodeFixture.user());
            NodeFixture.awaitState(proxy, first, EngineProcessState.STARTED);
            NodeFixture.awaitState(proxy, second, EngineProcessState.STARTED);

            File out = new File(tmp.toFile(), "stop-engines.out");
            // A second JVM given the running node's config and stop-engines must stop that node's
            // engines, exit 0, and name each engine it stopped.
            Process stop = NodeFixture.java(tmp.toFile(), out, "com.sysazo.config.node.ReleaseNode",
                    node.configFile.getAbsolutePath(), "stop-engines");
            assertTrue(stop.waitFor(60, TimeUnit.SECONDS), "stop-engines did not finish");
            String output = Files.readString(out.toPath());
            assertEquals(0, stop.exitValue(), output);
            assertTrue(output.contains("Engine 'Stop one' stopped") && output.contains("Engine 'Stop two' stopped"), output);
            assertTrue(output.contains("Finished."), output);
            // The running node then reports both engines STOPPED, and no engine process is left.
            NodeFixture.awaitState(proxy, first, EngineProcessState.STOPPED);
            NodeFixture.awaitState(proxy, second, EngineProcessState.STOPPED);
            assertTrue(node.engineProcesses().isEmpty());
        }
    }

    // Returns true when a ServerSocket can bind the port; try-with-resources closes it right away,
    // releasing the port for the node.
    private static boolean portFree(int port) {
        try (ServerSocket ignored = new ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
