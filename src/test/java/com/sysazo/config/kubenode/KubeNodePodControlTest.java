package com.sysazo.config.kubenode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.FileInfo;
import com.sysazo.config.api.KubeNodeServiceProxy;
import com.sysazo.config.api.Message;
import com.sysazo.config.utils.streams.SizedInputStream;

import io.kubernetes.client.custom.V1Patch;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.apis.AppsV1Api;
import io.kubernetes.client.openapi.models.V1StatefulSet;
import io.kubernetes.client.util.PatchUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pod log, the hieengine.sh lookup, terminals and writePodFile against the cluster stand-in. The
 * stand-in serves pod logs; it answers exec (the websocket upgrade) with 501, which client-java's
 * Exec does not raise: the process just ends with no output. So the calls that need the
 * hieengine.sh lookup fail with "hieengine.sh not found", and writePodFile's Copy blocks for good
 * writing to the exec's input (so it is called async here).
 * writeTerminal and closeTerminal are left out: on a terminal whose exec failed, write blocks for
 * good holding the lock of all terminals, and close may throw a NullPointerException from
 * client-java's destroy(), depending on timing.
 */
class KubeNodePodControlTest {

    @TempDir
    Path tmp;

    @Test
    void podLogExecTerminalsAndFiles() throws Exception {
        try (KubeNodeFixture fixture = KubeNodeFixture.start(tmp, "pods", false, "")) {
            // a StatefulSet of one pod, applied to the stand-in directly, and that pod's log
            ApiClient kube = fixture.kubeClient();
            // One replica, so the only pod is main-0, the name every call below uses.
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
            // Every proxy call names this connector. The log ends with a newline, so its console
            // ends with an empty message.
            String c = fixture.connector;

            // pod log
            assertEquals(List.of("engine started", "engine ready", ""),
                    proxy.readPodConsole("main-0", null, c).stream().map(Message::getValue).toList());
            // A pod with no log does not throw: the ApiException text comes back as the first
            // message.
            List<Message> missing = proxy.readPodConsole("nope-0", null, c);
            assertTrue(missing.get(0).getValue().contains("ApiException"), "the error becomes the console text");

            // what needs the hieengine.sh lookup
            Exception stop = assertThrows(Exception.class, () -> proxy.stopPod("main-0", KubeNodeDeploySolutionTest.user(), c));
            assertTrue(causes(stop).contains("hieengine.sh not found"), causes(stop));

            // pod file browser
            Exception list = assertThrows(Exception.class, () -> proxy.listFiles("main-0", "/opt/hie-engine/root", c));
            assertTrue(causes(list).contains("hieengine.sh not found"), causes(list));
            // the listing format hieengine.sh list prints and listFiles parses
            FileInfo parsed = KubeNodeService.parseFiles("Y#&&#0#&&#1700000000000#&&#logs\n").get(0);
            assertTrue(parsed.isFolder());
            assertEquals("logs", parsed.getName());

            // terminals
            String terminal = proxy.newTerminal("main-0", c);
            assertNotNull(terminal);

            // writePodFile: the file reaches the node, whose Copy execs into the pod
            byte[] content = "mode=test\n".getBytes(StandardCharsets.UTF_8);
            proxy.writePodFileAsync("main-0", "/opt/hie-engine/root/engine.properties",
                    new SizedInputStream(new ByteArrayInputStream(content), content.length), c, null);
            KubeNodeFixture.await(() -> {
                try {
                    // (?s) lets .* cross line breaks, as writePodFile and the 501 are logged on
                    // different lines.
                    return fixture.nodeOutput().matches("(?s).*writePodFile.*501 Not Implemented.*");
                } catch (IOException e) {
                    // A BooleanSupplier cannot throw the checked IOException, so it is wrapped.
                    throw new UncheckedIOException(e);
                }
            }, 20_000, "the node's Copy exec request");
        }
    }

    /** The messages of the exception and its causes (the gate wraps the node's exception). */
    static String causes(Throwable e) {
        // Builds one line per throwable in the cause chain.
        StringBuilder sb = new StringBuilder();
        // A throwable that is its own cause ends the walk rather than repeating forever.
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            // toString gives the class name and the message, so either can be matched.
            sb.append(t).append('\n');
        }
        return sb.toString();
    }
}
