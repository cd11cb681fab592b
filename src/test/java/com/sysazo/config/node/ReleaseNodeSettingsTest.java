/*
 * Tests a node started with a 2000 ms keep-alive interval and no audit URL. One test deploys an
 * engine, edits its installation and keep-alive settings through the proxy, and checks the XML
 * files under root/deployments. It then enables keep-alive and waits for the watcher to bring a
 * killed engine back. The other tests read, change and save the node configuration and parse the
 * written file again with ReleaseNodeConfiguration. The last test starts its own node from a
 * config without the auditor line.
 */
package com.sysazo.config.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.EngineProcessState;
import com.sysazo.config.api.ReleaseNodeProxy;
import com.sysazo.config.api.node.InstallationSettings;
import com.sysazo.config.api.node.KeepAliveSettings;
import com.sysazo.config.api.node.KeepAliveSettingsKey;
import com.sysazo.config.api.node.KeepAliveSettingsValue;
import com.sysazo.config.api.node.TransferableReleaseNodeConfiguration;
import com.sysazo.config.auditor.api.DeploymentsAuditorConfiguration;
import com.sysazo.config.utils.DOMUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

/**
 * One node with a 2 s keep-alive check interval: installation and keep-alive settings through the
 * client, KeepAliveWatcher restarting a killed engine, and the node configuration round trip.
 */
@EnabledOnOs({OS.LINUX, OS.MAC})
class ReleaseNodeSettingsTest {

    @TempDir
    static Path tmp;
    static NodeFixture node;
    static ReleaseNodeProxy proxy;

    @BeforeAll
    static void startNode() throws Exception {
        // A null audit URL still produces an auditor section, which configurationRoundTrip reads
        // as disabled.
        node = NodeFixture.start(tmp, null, 2000);
        proxy = node.proxy();
    }

    @AfterAll
    static void stopNode() throws Exception {
        if (node != null) {
            node.close();
        }
    }

    @Test
    void settingsAreSavedAndKeepAliveRestartsKilledEngine() throws Exception {
        // Installation settings are addressed by engine name ("Kept engine"), not by engine id.
        String id = node.new Release().deploy(proxy, "kept", "Kept engine");

        // installation settings: default for a known engine, saved, read back; unknown names refused
        InstallationSettings settings = proxy.getInstallationSettings("Kept engine");
        // For a known engine, sendJstack defaults to true.
        assertTrue(settings.getSendJstack());
        settings.setGroups("night");
        settings.setSendJstack(false);
        proxy.setInstallationSettings("Kept engine", settings);
        assertEquals("night", proxy.getInstallationSettings("Kept engine").getGroups());
        assertFalse(proxy.getAllInstallationSettings().get("Kept engine").getSendJstack());
        // Saved installation settings are written to deployments/installations-settings.xml.
        assertTrue(Files.readString(new File(node.root, "deployments/installations-settings.xml").toPath()).contains("night"));
        // An unknown engine name makes the call throw on the client, and the node logs the reason.
        assertThrows(Exception.class, () -> proxy.setInstallationSettings("No engine", settings));
        assertTrue(node.nodeOutput().contains("Engine 'No engine' not found!"));

        // keep-alive settings: interval from the config in seconds, the group of the engine added
        KeepAliveSettings keepAlive = proxy.getKeepAliveInfos();
        // The 2000 ms from startup is reported in seconds, as 2.
        assertEquals(2, keepAlive.getKeepAliveCheckInterval());
        assertTrue(keepAlive.isKeepAliveCheckEnabled());
        assertTrue(proxy.isKeepAliveWatcherActive());
        // Setting groups to "night" adds a GROUP key, alongside the ENGINE key for the engine, and
        // both start at DEFAULT.
        assertEquals(KeepAliveSettingsValue.DEFAULT, keepAlive.getValueMap().get(new KeepAliveSettingsKey("night", KeepAliveSettingsKey.Type.GROUP)));
        assertEquals(KeepAliveSettingsValue.DEFAULT, keepAlive.getValueMap().get(new KeepAliveSettingsKey("Kept engine", KeepAliveSettingsKey.Type.ENGINE)));
        // While the values are DEFAULT, the engine's keep-alive status reads false.
        assertFalse(proxy.getKeepAliveStatus(id));

        // The map is copied into a LinkedHashMap so it can be changed while keeping its entry
        // order.
        LinkedHashMap<KeepAliveSettingsKey, KeepAliveSettingsValue> values = new LinkedHashMap<>(keepAlive.getValueMap());
        values.put(new KeepAliveSettingsKey("night", KeepAliveSettingsKey.Type.GROUP), KeepAliveSettingsValue.DISABLED);
        KeepAliveSettings changed = new KeepAliveSettings(values, 2, true, false);
        // A save carrying a hash other than the one read with the settings is refused with false;
        // the matching hash is accepted.
        assertFalse(proxy.saveKeepAliveSettings(changed, new byte[] {1, 2, 3}, false));
        assertTrue(proxy.saveKeepAliveSettings(changed, keepAlive.getHash(), false));
        assertEquals(KeepAliveSettingsValue.DISABLED, proxy.getKeepAliveInfos().getValueMap().get(new KeepAliveSettingsKey("night", KeepAliveSettingsKey.Type.GROUP)));
        assertTrue(Files.readString(new File(node.root, "deployments/keep-alive-settings.xml").toPath())
                .contains("<GROUP enabled=\"DISABLED\" name=\"night\"/>"));
        // A DISABLED group leaves the status false and the engine stopped.
        assertFalse(proxy.getKeepAliveStatus(id));
        assertEquals(EngineProcessState.STOPPED, proxy.getState(id));

        // keep-alive on the engine: the watcher starts it, and starts it again after a kill
        proxy.changeKeepAlive(id, KeepAliveSettingsValue.ENABLED);
        assertTrue(proxy.getKeepAliveStatus(id));
        NodeFixture.awaitState(proxy, id, EngineProcessState.STARTED);
        String pid = proxy.getPid(id);
        proxy.killProcess(id, NodeFixture.user());
        // The condition wraps checked proxy exceptions because the lambda cannot throw them. It
        // holds only once a non-empty pid differs from the killed one and the state is STARTED.
        NodeFixture.await(() -> {
            try {
                String now = proxy.getPid(id);
                return now != null && !now.isEmpty() && !now.equals(pid) && proxy.getState(id) == EngineProcessState.STARTED;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 30_000, "the watcher to start the killed engine again");
        String log = NodeFixture.read(proxy.getDeploymentLog(id));
        // newest first: the watcher's start comes after the kill
        int killed = log.indexOf("KILLED tester");
        // killed > 0 rules out both a missing kill entry (-1) and the kill being the newest entry;
        // the watcher's start as KeepAliveUser must appear before it.
        assertTrue(killed > 0 && log.substring(0, killed).contains("STARTED KeepAliveUser"), log);

        // Keep-alive is switched off before the kill, otherwise the watcher would start the engine
        // again and STOPPED would not hold.
        proxy.changeKeepAlive(id, KeepAliveSettingsValue.DISABLED);
        proxy.killProcess(id, NodeFixture.user());
        NodeFixture.awaitState(proxy, id, EngineProcessState.STOPPED);
    }

    @Test
    void configurationRoundTrip() throws Exception {
        TransferableReleaseNodeConfiguration config = proxy.getReleaseNodeConfiguration();
        // These expected values match the config NodeFixture writes for this node.
        assertEquals(NodeFixture.javaBinDir(), config.getJavaBinDir());
        assertEquals("-Xmx64m", config.getJavaOpts());
        assertEquals(50_000, config.getMaxAuditLogSize());
        assertFalse(config.getAuditorConfiguration().isEnabled());

        config.setJavaOpts("-Xmx96m -Dnode.test=1");
        config.setOracleDriverTimezone("UTC");
        config.setCrashEngineOnOutOfMemory(true);
        // Raising minPort by one changes a value, so the comparison after saving shows it was
        // stored.
        config.setMinPort(config.getMinPort() + 1);
        config.setMaxAuditLogSize(4096);
        DeploymentsAuditorConfiguration auditor = config.getAuditorConfiguration();
        auditor.setUrl("http://127.0.0.1:9/audit");
        auditor.setNodeId("renamed-node");
        // The token holds & and ", so the round trip also checks that XML escaping on write and
        // read keeps it intact.
        auditor.setToken("tok&\"1");
        proxy.saveReleaseNodeConfiguration(config);
        // The comparison relies on the configuration's equals.
        assertEquals(config, proxy.getReleaseNodeConfiguration());

        // the written file reads back to the same configuration; the rest of it is kept
        ReleaseNodeConfiguration reread = new ReleaseNodeConfiguration(
                DOMUtils.parseFile(node.configFile.getAbsolutePath()).getDocumentElement());
        assertEquals(config, reread.getTransferableNodeConfiguration());
        // Parts outside the transferable configuration (port, user, password, root, node root)
        // must survive the save.
        assertEquals(node.port, reread.getGateServerConfiguration().getPort());
        assertEquals(NodeFixture.USER, reread.getUserName());
        assertEquals(NodeFixture.PASSWORD, reread.getPassword());
        assertEquals(node.root.getAbsolutePath(), reread.getRoot().getPath());
        assertEquals(node.dir.getAbsolutePath(), reread.getNodeRoot().getPath());
        String xml = Files.readString(node.configFile.toPath());
        assertTrue(xml.contains("nodeId=\"renamed-node\""), xml);
        assertTrue(xml.contains("stdout=\"true\""), xml);

        // saved again unchanged, the file stays the same
        proxy.saveReleaseNodeConfiguration(proxy.getReleaseNodeConfiguration());
        // Saving an unchanged configuration must rewrite the file to identical text.
        assertEquals(xml, Files.readString(node.configFile.toPath()));
    }

    /** The auditor section is optional: a config without it is saved without it. */
    @Test
    void configurationWithoutAuditorIsSaved(@TempDir Path dir) throws Exception {
        // This test runs its own node in its own temp folder on a free port, apart from the shared
        // node.
        int port = NodeFixture.freePort();
        // The regex removes each line that starts with four spaces and "<auditor", up to and
        // including its newline.
        String config = NodeFixture.config(dir.toFile(), port, null, 120_000).replaceAll("    <auditor[^\n]*\n", "");
        try (NodeFixture plain = NodeFixture.start(dir.toFile(), config, port)) {
            ReleaseNodeProxy client = plain.proxy();
            TransferableReleaseNodeConfiguration transferable = client.getReleaseNodeConfiguration();
            // Without that section the auditor configuration comes back as null, and saving must
            // not add one.
            assertEquals(null, transferable.getAuditorConfiguration());
            transferable.setJavaOpts("-Xmx128m");
            client.saveReleaseNodeConfiguration(transferable);
            ReleaseNodeConfiguration reread = new ReleaseNodeConfiguration(
                    DOMUtils.parseFile(plain.configFile.getAbsolutePath()).getDocumentElement());
            assertEquals(transferable, reread.getTransferableNodeConfiguration());
        }
    }
}
