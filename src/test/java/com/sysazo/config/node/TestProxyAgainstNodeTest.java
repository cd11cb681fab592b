/*
 * Starts a node from an XML config written into a temp folder, with a keystore that keytool
 * generates for the run. It then runs TestProxy in a separate JVM and checks both what TestProxy
 * prints and what it leaves on disk. The port is checked first because TestProxy targets a fixed
 * address. TestProxy's console output goes to testproxy.out, and the output assertions pass it as
 * their message so a failure shows the whole run. Finally the uploaded files are compared byte for
 * byte with the jar they were read from.
 */
package com.sysazo.config.node;

import com.sysazo.config.api.EngineFolders;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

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
 * com.sysazo.config.api.TestProxy (004) against a node at the address it names:
 * https://localhost:8020, user admin, empty password, a keystore made with keytool for the run
 * (the client trusts it through javax.net.ssl.trustStore). TestProxy uploads node/lib/utils.jar
 * ten times as update jars and reads each one's size back.
 */
@EnabledOnOs({OS.LINUX, OS.MAC})
class TestProxyAgainstNodeTest {

    @Test
    void testProxyUploadsToTlsNode(@TempDir Path tmp) throws Exception {
        // A taken port skips the test instead of failing it.
        assumeTrue(portFree(8020), "port 8020 is in use");
        File dir = tmp.toFile();
        File keystore = new File(dir, "node.jks");
        // keytool from the same Java bin folder creates one RSA key pair for CN=localhost in a JKS
        // store, and its console output goes to keytool.out.
        Process keytool = new ProcessBuilder(new File(NodeFixture.javaBinDir(), "keytool").getAbsolutePath(),
                "-genkeypair", "-alias", "node", "-keyalg", "RSA", "-keysize", "2048", "-keystore", keystore.getAbsolutePath(),
                "-storetype", "JKS", "-storepass", "changeit", "-keypass", "changeit", "-dname", "CN=localhost", "-validity", "2")
                .redirectErrorStream(true).redirectOutput(new File(dir, "keytool.out")).start();
        // With &&, exitValue is only called once the process has ended within the 60 seconds,
        // since exitValue throws while the process is still running.
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0);

        File utilsJar = new File(dir, "node/lib/utils.jar");
        utilsJar.getParentFile().mkdirs();
        EngineFolders.writeStandInJar(utilsJar);

        // nodeRoot is the temp folder itself, so the node stages updates in dir/deploy, which is
        // where the ten uploads are looked for below.
        String config = "<node>\n"
                + "    <upgrade nodeRoot=\"" + dir.getAbsolutePath() + "\"/>\n"
                + "    <repository root=\"" + new File(dir, "root").getAbsolutePath() + "\"/>\n"
                + "    <server port=\"8020\" keystore=\"" + keystore.getAbsolutePath() + "\" ksPass=\"changeit\" crPass=\"changeit\" useTLS=\"false\"/>\n"
                + "    <engine javaBinDir=\"" + NodeFixture.javaBinDir() + "\"/>\n"
                + "    <access user=\"admin\" password=\"\"/>\n"
                + "    <logger level=\"info\" stdout=\"true\"/>\n"
                + "</node>\n";
        try (NodeFixture node = NodeFixture.start(dir, config, 8020)) {
            File out = new File(dir, "testproxy.out");
            Process testProxy = NodeFixture.java(dir, out, "-Djavax.net.ssl.trustStore=" + keystore.getAbsolutePath(),
                    "-Djavax.net.ssl.trustStorePassword=changeit", "com.sysazo.config.api.TestProxy");
            assertTrue(testProxy.waitFor(120, TimeUnit.SECONDS), "TestProxy did not finish");
            String output = Files.readString(out.toPath());
            assertEquals(0, testProxy.exitValue(), output);
            assertTrue(output.contains("Remote version: 141"), output);
            // Counts whole lines equal to the expected text: for a 2048-byte utils.jar each line
            // must read Found jar size '2048', and there must be one per upload.
            assertEquals(10, output.lines().filter(l -> l.equals("Found jar size '" + utilsJar.length() + "'")).count(), output);
            assertFalse(output.contains("Different"), output);

            // the ten uploads land in the node's update folder, each a copy of utils.jar
            File[] uploaded = new File(dir, "deploy/libs").listFiles();
            // Ten files means each upload was stored under its own name.
            assertEquals(10, uploaded.length);
            byte[] expected = Files.readAllBytes(utilsJar.toPath());
            for (File file : uploaded) {
                assertArrayEquals(expected, Files.readAllBytes(file.toPath()), file.getName());
            }
        }
    }

    // Binds a ServerSocket on the port and closes it at once; a failed bind means something else
    // holds the port.
    private static boolean portFree(int port) {
        try (ServerSocket ignored = new ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
