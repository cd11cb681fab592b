/*
 * Integration tests that drive one node through its client proxy while the node posts audit events
 * to an in-process AuditorServer. startNode builds the auditor, the node, the proxy and a release
 * once, and every test shares them. The lifecycle test runs first because of @Order(1). The clear
 * test runs last at Integer.MAX_VALUE because it removes every deployment. Tests without @Order
 * run in between under JUnit's default order value. The helpers at the end look up deployment info
 * by id, pick audit events by external id in timestamp order, and cut element text out of XML
 * bodies.
 */
package com.sysazo.config.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EngineLoggerRestartResponse;
import com.sysazo.config.api.EngineProcessState;
import com.sysazo.config.api.Message;
import com.sysazo.config.api.ReleaseNodeDeploymentInfo;
import com.sysazo.config.api.ReleaseNodeProxy;
import com.sysazo.config.stubs.AuditorServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

/**
 * One node with the auditor enabled (pointing at the stubs AuditorServer) and the engine stand-in
 * deployed from an uploaded release: engine lifecycle through the client, the audit events, SQL
 * upgrade scripts download and runProcessSync.
 */
@EnabledOnOs({OS.LINUX, OS.MAC})
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReleaseNodeEnginesTest {

    // A static @TempDir is created once for the class before @BeforeAll runs, so the node's files
    // live in one folder for all tests.
    @TempDir
    static Path tmp;
    static AuditorServer auditor;
    static NodeFixture node;
    static ReleaseNodeProxy proxy;
    static NodeFixture.Release release;

    @BeforeAll
    static void startNode() throws Exception {
        // getPort is read only after start, and it builds the audit URL handed to the node.
        auditor = new AuditorServer(0, null);
        auditor.start();
        // The last argument is the keep-alive check interval in milliseconds, so 120_000 is 120 s;
        // the settings test passes 2000 and reads it back as 2 seconds.
        node = NodeFixture.start(tmp, "http://127.0.0.1:" + auditor.getPort() + "/audit", 120_000);
        proxy = node.proxy();
        // Release is an inner class, so node.new ties this release to this node's files and proxy.
        release = node.new Release();
    }

    @AfterAll
    static void stopNode() throws Exception {
        // Both fields are checked for null because startNode may have thrown before assigning
        // them; the node is closed before its auditor is stopped.
        if (node != null) {
            node.close();
        }
        if (auditor != null) {
            auditor.stop();
        }
    }

    @Test
    @Order(1)
    void deployedEngineLifecycle() throws Exception {
        // Before upload the node reports the release jar and config folder as missing, one entry
        // each; after upload both lists must be empty.
        assertEquals(1, proxy.getMissingJars(List.of(release.jar)).size());
        assertEquals(1, proxy.getMissingFolders(List.of(release.configDir)).size());
        release.upload(proxy);
        assertTrue(proxy.getMissingJars(List.of(release.jar)).isEmpty());
        assertTrue(proxy.getMissingFolders(List.of(release.configDir)).isEmpty());

        // The first deploy of the fresh external id "life" is expected to return false.
        assertFalse(proxy.deployDeployment("life", release.deployment("life", "Life engine"), NodeFixture.user()));
        String id = proxy.getEngineIdByExternalId("life");
        // Deployments live under root/deployments/<externalId>; the engine settings file and the
        // jar, stored under its cache name, are copied there.
        File engineDir = new File(node.root, "deployments/life");
        assertEquals("mode=test\n", Files.readString(new File(engineDir, "settings/engine.properties").toPath()));
        assertTrue(new File(engineDir, "jars/" + release.jar.toCacheName() + ".jar").isFile());
        ReleaseNodeDeploymentInfo info = deployment(id).orElseThrow();
        assertEquals("Life engine", info.getName());
        assertEquals("test-release-1", info.getReleaseName());
        assertEquals(EngineProcessState.STOPPED, info.getState());

        // startProcess does not wait for the engine, so awaitState polls until STARTED before the
        // pid is read.
        proxy.startProcess(id, NodeFixture.user());
        NodeFixture.awaitState(proxy, id, EngineProcessState.STARTED);
        String pid = proxy.getPid(id);
        assertTrue(pid.matches("\\d+"), pid);
        assertEquals(pid, deployment(id).orElseThrow().getPid());
        assertEquals(EngineProcessState.STARTED, deployment(id).orElseThrow().getState());
        List<Message> console = proxy.readConsole(id, null);
        assertTrue(console.stream().anyMatch(m -> m.getValue().equals("Engine " + id + " started")), console.toString());
        // The id of the newest console message is kept, so the next readConsole returns only
        // messages after it, which must be just "Logger reset".
        String lastId = console.get(console.size() - 1).getId();

        assertEquals(EngineLoggerRestartResponse.OK, proxy.restartLogger(id, NodeFixture.user()));
        List<Message> newer = proxy.readConsole(id, lastId);
        assertEquals(List.of("Logger reset"), newer.stream().map(Message::getValue).collect(Collectors.toList()));

        proxy.restartProcess(id, NodeFixture.user());
        NodeFixture.awaitState(proxy, id, EngineProcessState.STARTED);
        // A restart runs a new process, so the pid must differ from the one before.
        assertNotEquals(pid, proxy.getPid(id));

        proxy.stopProcess(id, NodeFixture.user());
        NodeFixture.awaitState(proxy, id, EngineProcessState.STOPPED);
        // A stop request leaves a "Stop requested by" line in the engine console.
        assertTrue(proxy.getConsole(id).contains("Stop requested by"), proxy.getConsole(id));

        proxy.startProcess(id, NodeFixture.user());
        NodeFixture.awaitState(proxy, id, EngineProcessState.STARTED);
        // the node's start watcher polls every 500 ms; killed before it sees STARTED it logs FAILED START
        Thread.sleep(1500);
        proxy.killProcess(id, NodeFixture.user());
        NodeFixture.awaitState(proxy, id, EngineProcessState.STOPPED);
        // After the kill, no engine process started by this node may remain.
        assertTrue(node.engineProcesses().isEmpty());

        // Each log line's prefix up to the first space is dropped. The log is newest first, so the
        // expected list is the actions in reverse: start, restart, stop, start, kill, each by user
        // "tester".
        List<String> log = NodeFixture.read(proxy.getDeploymentLog(id)).lines()
                .map(line -> line.substring(line.indexOf(' ') + 1)).collect(Collectors.toList());
        assertEquals(List.of("KILLED tester", "STARTED tester", "STOPPED tester", "RESTARTED tester", "STARTED tester"), log);

        // Removal clears the deployment info and its folder, and the external id no longer
        // resolves, so the lookup throws.
        proxy.removeDeployment(id, NodeFixture.user());
        assertTrue(deployment(id).isEmpty());
        assertFalse(engineDir.exists());
        assertThrows(Exception.class, () -> proxy.getEngineIdByExternalId("life"));
    }

    @Test
    void auditorGetsDeployStartAndStop() throws Exception {
        String id = release.deploy(proxy, "audited", "Audited engine");
        proxy.startProcess(id, NodeFixture.user());
        NodeFixture.awaitState(proxy, id, EngineProcessState.STARTED);
        proxy.stopProcess(id, NodeFixture.user());
        NodeFixture.awaitState(proxy, id, EngineProcessState.STOPPED);

        // Audit events can arrive after the proxy calls return, so the test waits up to 10 s for
        // at least three before reading them in timestamp order.
        NodeFixture.await(() -> events("audited").size() >= 3, 10_000, "three audit events");
        List<AuditorServer.Event> events = events("audited");
        assertEquals(List.of("ENGINE_DEPLOY", "ENGINE_START", "ENGINE_STOP"),
                events.stream().map(e -> between(e.body, "<action>", "</action>")).collect(Collectors.toList()));
        // Every event must carry the /audit path, the node's token, an XML content type, the node
        // id, the acting user and the engine id.
        for (AuditorServer.Event event : events) {
            assertEquals("/audit", event.path);
            assertEquals("test-token", event.token);
            assertTrue(event.contentType.startsWith("text/xml"), event.contentType);
            assertEquals("test-node", between(event.body, "<nodeId>", "</nodeId>"));
            assertTrue(event.body.contains("<configuratorHubUser>tester</configuratorHubUser>"), event.body);
            assertTrue(event.body.contains("<engineId>" + id + "</engineId>"), event.body);
        }
        // Only the deploy event is checked for the release name.
        assertTrue(events.get(0).body.contains("<releaseName>test-release-1</releaseName>"), events.get(0).body);
        proxy.removeDeployment(id, NodeFixture.user());
    }

    @Test
    void sqlUpgradeScriptsAndRunProcessSync() throws Exception {
        // This test uploads the release itself, so it does not depend on the lifecycle test having
        // done so.
        release.upload(proxy);
        Deployment deployment = release.deployment("sql", "Sql engine");
        // With these program arguments the engine runs "db upgrade" and exits, so runProcessSync
        // returns with the engine back in STOPPED.
        deployment.setProgramArgs(new String[] {"db", "upgrade"});
        proxy.deployDeployment("sql", deployment, NodeFixture.user());
        String id = proxy.getEngineIdByExternalId("sql");

        // the stand-in only acknowledges engine commands ("db ..."): the sync run ends when it exits
        proxy.runProcessSync(id, NodeFixture.user(), null);
        assertTrue(proxy.getConsole(id).contains("Engine command 'db upgrade' done"), proxy.getConsole(id));
        assertEquals(EngineProcessState.STOPPED, proxy.getState(id));

        // Upgrade scripts are read from
        // deployments/<externalId>@persistent/SQL_UPGRADES/<version>, and one script is placed
        // under version v2.
        File upgrades = new File(node.root, "deployments/sql@persistent/SQL_UPGRADES/v2");
        upgrades.mkdirs();
        Files.writeString(new File(upgrades, "001-create.sql").toPath(), "create table t (id int);\n");
        // The download is a zip stream. Entries are matched by name suffix, so any folder prefix
        // in the entry name is accepted.
        byte[] zip = proxy.downloadSqlUpgradeScripts(id, "v2").readAllBytes();
        List<String> names = new ArrayList<>();
        String content = null;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                names.add(entry.getName());
                if (entry.getName().endsWith("001-create.sql")) {
                    content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        assertTrue(names.stream().anyMatch(n -> n.endsWith("001-create.sql")), names.toString());
        assertEquals("create table t (id int);\n", content);
        // A version with no folder yields an empty stream of zero bytes, not an empty zip archive.
        assertEquals(0, proxy.downloadSqlUpgradeScripts(id, "v3").readAllBytes().length);
        // refused on the node; an exception of a stream-returning call reaches the client as an empty stream
        assertEquals(0, proxy.downloadSqlUpgradeScripts(id, "../../x").readAllBytes().length);
        // The node's own output shows why the "../../x" request was refused, since the client only
        // sees an empty stream.
        assertTrue(node.nodeOutput().contains("Invalid folder name \"../../x\""));
        proxy.removeDeployment(id, NodeFixture.user());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void clearDeploymentsRemovesEnginesAndIsAudited() throws Exception {
        // Two engines are deployed so that clearDeployments has more than one to remove.
        release.deploy(proxy, "clear1", "Clear one");
        release.deploy(proxy, "clear2", "Clear two");
        proxy.clearDeployments(NodeFixture.user());
        assertTrue(proxy.getDeployments().isEmpty());
        // ENGINES_CLEAR is searched among all events because it is not tied to one external id.
        NodeFixture.await(() -> auditor.getEvents().stream().anyMatch(e -> e.body.contains("<action>ENGINES_CLEAR</action>")),
                10_000, "ENGINES_CLEAR event");
    }

    // The helper scans the full deployment list each call and returns empty once the id has been
    // removed.
    private static Optional<ReleaseNodeDeploymentInfo> deployment(String id) throws Exception {
        return proxy.getDeployments().stream().filter(d -> d.getId().equals(id)).findFirst();
    }

    // The helper keeps events whose body names the external id and sorts them by the numeric
    // timestamp element; a body without one makes parseLong or between throw.
    private static List<AuditorServer.Event> events(String externalId) {
        return auditor.getEvents().stream().filter(e -> e.body.contains("<externalId>" + externalId + "</externalId>"))
                .sorted(java.util.Comparator.comparing(e -> Long.parseLong(between(e.body, "<timestamp>", "</timestamp>"))))
                .collect(Collectors.toList());
    }

    // The helper returns the text between the first start tag and the next end tag. For example,
    // between("<a>x</a>", "<a>", "</a>") gives from = 3 and end = 4, which yields "x". A missing
    // end tag makes substring throw.
    private static String between(String text, String start, String end) {
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf(end, from));
    }
}
