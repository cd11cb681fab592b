/*
 * Runs one node through three update rounds against a temp nodeRoot: one round is skipped, one
 * fails its final hash check, and one is committed and makes the node exit. Each round begins with
 * startUpdateVersion and stages files with uploadUpdateFile, then ends with skipUpdateVersion or
 * stopUpdateVersion. After each step, getJarSize and the contents of nodeRoot/deploy show what is
 * still staged. The redeploy.sh written first records which files were under deploy when the node
 * ran it, so the last assertion checks exactly what the committed round left.
 */
package com.sysazo.config.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.ReleaseNodeProxy;
import com.sysazo.config.utils.Hash;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

/**
 * Self-update through the client: files are staged in nodeRoot/deploy, skipUpdateVersion drops
 * them, and stopUpdateVersion checks the hashes, runs nodeRoot/redeploy.sh and ends the node.
 */
@EnabledOnOs({OS.LINUX, OS.MAC})
class ReleaseNodeUpdateTest {

    @Test
    void uploadSkipAndStopUpdate(@TempDir Path tmp) throws Exception {
        File redeploy = new File(tmp.toFile(), "redeploy.sh");
        // The script uses the relative paths deploy and redeployed.txt, so the final read under
        // nodeRoot only succeeds if the node runs it with nodeRoot as its working directory.
        Files.writeString(redeploy.toPath(), "#!/bin/sh\nfind deploy -type f | sort > redeployed.txt\n");
        assertTrue(redeploy.setExecutable(true));
        byte[] jar = "new node jar".getBytes(StandardCharsets.UTF_8);
        // Hex hash of the jar bytes, sent with each upload and again to stopUpdateVersion as the
        // value it checks.
        String jarHash = Hash.toHex(Hash.forByteArray(jar));
        File deploy = new File(tmp.toFile(), "deploy");

        try (NodeFixture node = NodeFixture.start(tmp, null, 120_000)) {
            ReleaseNodeProxy proxy = node.proxy();

            proxy.startUpdateVersion();
            assertTrue(new File(deploy, "libs").isDirectory());
            proxy.uploadUpdateFile("libs/node-new.jar", jarHash, new SizedInputStream(jar), null);
            assertEquals(jar.length, proxy.getJarSize("node-new.jar"));
            byte[] script = "#!/bin/sh\necho start\n".getBytes(StandardCharsets.UTF_8);
            proxy.uploadUpdateFile("bin/start.sh", Hash.toHex(Hash.forByteArray(script)), new SizedInputStream(script), null);
            assertTrue(new File(deploy, "bin/start.sh").canExecute());
            // A hash that does not match the uploaded bytes makes the upload fail.
            assertThrows(Exception.class, () -> proxy.uploadUpdateFile("libs/other.jar", "0000", new SizedInputStream(jar), null));
            // A name that climbs out of deploy is refused, and the next line checks that nothing
            // landed beside deploy in nodeRoot.
            assertThrows(Exception.class, () -> proxy.uploadUpdateFile("../outside.jar", jarHash, new SizedInputStream(jar), null));
            assertFalse(new File(tmp.toFile(), "outside.jar").exists());

            proxy.skipUpdateVersion();
            assertEquals(0, proxy.getJarSize("node-new.jar"));
            // list() returns null for a missing folder, so this also requires deploy itself to
            // remain, only emptied.
            assertEquals(0, deploy.list().length);

            // a hash that does not match: refused, staged files dropped, the node keeps running
            proxy.startUpdateVersion();
            proxy.uploadUpdateFile("libs/node-new.jar", jarHash, new SizedInputStream(jar), null);
            assertThrows(Exception.class, () -> proxy.stopUpdateVersion(Map.of("libs/node-new.jar", "0000")));
            assertEquals(0, proxy.getJarSize("node-new.jar"));
            // An answer here shows the node is still serving after the failed check.
            assertEquals("141", proxy.getVersion());

            proxy.startUpdateVersion();
            proxy.uploadUpdateFile("libs/node-new.jar", jarHash, new SizedInputStream(jar), null);
            // the node exits inside the call, so the call itself may fail
            CompletableFuture.runAsync(() -> {
                try {
                    proxy.stopUpdateVersion(Map.of("libs/node-new.jar", jarHash));
                } catch (Exception ignored) {
                    // connection closed by the exiting node
                }
            });
            // The main thread waits on the node process while stopUpdateVersion runs on a pool
            // thread; the exit code must be 0.
            assertTrue(node.node.waitFor(30, TimeUnit.SECONDS), "node did not exit");
            assertEquals(0, node.node.exitValue());
            // Only the jar is listed, because the script and the earlier rounds' files were
            // dropped by skipUpdateVersion and by the failed check.
            assertEquals("deploy/libs/node-new.jar\n", Files.readString(new File(tmp.toFile(), "redeployed.txt").toPath()));
        }
    }
}
