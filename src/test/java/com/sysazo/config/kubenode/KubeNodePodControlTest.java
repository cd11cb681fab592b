package com.sysazo.config.kubenode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.EngineProcessState;
import com.sysazo.config.api.FileInfo;
import com.sysazo.config.api.KubeNodeServiceProxy;
import com.sysazo.config.api.Message;

import io.kubernetes.client.custom.V1Patch;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.apis.AppsV1Api;
import io.kubernetes.client.openapi.models.V1StatefulSet;
import io.kubernetes.client.util.PatchUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pod log, exec, terminals and the pod file browser against the cluster stand-in. The stand-in
 * serves pod logs; it answers exec (the websocket upgrade) with 501, which client-java's Exec does
 * not raise: the process just ends with no output. So exec-based calls return empty output, and
 * those that need the output (the hieengine.sh lookup) fail with "hieengine.sh not found".
 * writeTerminal and closeTerminal are left out: on a terminal whose exec failed, write blocks for
 * good holding the lock of all terminals, and close may throw a NullPointerException from
 * client-java's destroy(), depending on timing (see the issue).
 */
class KubeNodePodControlTest {

    @TempDir
    Path tmp;

    @Test
    void podLogExecTerminalsAndFiles() throws Exception {
        try (KubeNodeFixture fixture = KubeNodeFixture.start(tmp, "pods", false, "")) {
            // a StatefulSet of one pod, applied to the stand-in directly, and that pod's log
            ApiClient kube = fixture.kubeClient();
            String set = "apiVersion: apps/v1\nkind: StatefulSet\nmetadata:\n  name: main\nspec:\n  replicas: 1\n  serviceName: main\n"
                    + "  selector:\n    matchLabels:\n      app: main\n  template:\n    metadata:\n      labels:\n        app: main\n"
                    + "      annotations:\n        meta.hie.lightbeam.com/deployed-by-app: kubenode\n"
                    + "    spec:\n      containers:\n      - name: main\n        image: hie-engine:1\n";
            PatchUtils.patch(V1StatefulSet.class, () -> new AppsV1Api(kube).patchNamespacedStatefulSet("main", KubeNodeFixture.NAMESPACE,
                    new V1Patch(set)).fieldManager("test").buildCall(null), "application/apply-patch+yaml", kube);
            File log = new File(fixture.standInData, "logs/" + KubeNodeFixture.NAMESPACE + "/main-0.log");
            log.getParentFile().mkdirs();
            Files.writeString(log.toPath(), "engine started\nengine ready\n");

            KubeNodeServiceProxy proxy = fixture.proxy();
            String c = fixture.connector;

            // pod log
            assertEquals(List.of("engine started", "engine ready", ""),
                    proxy.readPodConsole("main-0", null, c).stream().map(Message::getValue).toList());
            List<Message> missing = proxy.readPodConsole("nope-0", null, c);
            assertTrue(missing.get(0).getValue().contains("ApiException"), "the error becomes the console text");

            // exec and what is built on it
            assertEquals("", proxy.exec("main-0", new String[] {"ls", "/"}, c));
            assertEquals(0, proxy.readFile("main-0", "engine.xml", c).length);
            assertEquals(0, proxy.getJstack("main-0", c).readAllBytes().length);
            assertEquals(EngineProcessState.STOPPED, proxy.getState("main-0", c));
            assertEquals(0, proxy.getStatusOfPods(c).get(0).getProgress().getPercent());
            Exception stop = assertThrows(Exception.class, () -> proxy.stopPod("main-0", KubeNodeDeploySolutionTest.user(), c));
            assertTrue(causes(stop).contains("hieengine.sh not found"), causes(stop));

            // pod file browser
            Exception list = assertThrows(Exception.class, () -> proxy.listFiles("main-0", "/opt/hie-engine/root", c));
            assertTrue(causes(list).contains("hieengine.sh not found"), causes(list));
            proxy.newFolderOnPod("main-0", "/opt/hie-engine/root/new", c);
            FileInfo file = new FileInfo();
            file.setAbsolutePath("/opt/hie-engine/root/new");
            proxy.deleteFile("main-0", file, c);
            assertEquals(0, proxy.readPodFile("main-0", "/opt/hie-engine/root/engine.xml", c).readAllBytes().length);
            // the listing format hieengine.sh list prints and listFiles parses
            FileInfo parsed = KubeNodeService.parseFiles("Y#&&#0#&&#1700000000000#&&#logs\n").get(0);
            assertTrue(parsed.isFolder());
            assertEquals("logs", parsed.getName());

            // terminals
            String terminal = proxy.newTerminal("main-0", c);
            assertNotNull(terminal);
            assertEquals(0, proxy.readTerminal(terminal).length);
        }
    }

    /** The messages of the exception and its causes (the gate wraps the node's exception). */
    static String causes(Throwable e) {
        StringBuilder sb = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            sb.append(t).append('\n');
        }
        return sb.toString();
    }
}
