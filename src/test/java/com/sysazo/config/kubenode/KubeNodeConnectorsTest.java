/*
 * Exercises the connector store of a node started by KubeNodeFixture in a temporary folder. It
 * covers the connector present at start, creating a new one (a duplicate name is refused) and
 * saving guarded by the hash read with the configuration. It also covers renaming and deleting,
 * with their files under storage/connectors, and listing. A second fixture on the same folder,
 * started after the first has closed, shows that the saved type, kubeconfig path and values with
 * XML special characters are read back.
 */
package com.sysazo.config.kubenode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.KubeNodeServiceProxy;
import com.sysazo.config.api.cloud.config.KubeConnectorConfigurationDTO;
import com.sysazo.config.api.cloud.config.KubernetesConfigDTO;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Connectors: the migrated one, then new, get, save (a stale hash is refused), rename, delete, list;
 * a saved type and kubeconfig path are still there after the node restarts.
 */
class KubeNodeConnectorsTest {

    @TempDir
    Path tmp;

    @Test
    void newGetSaveRenameDeleteList() throws Exception {
        try (KubeNodeFixture fixture = KubeNodeFixture.start(tmp, "conn", false, "")) {
            KubeNodeServiceProxy proxy = fixture.proxy();
            // The node starts with exactly one connector, "conn", whose S3 bucket carries the same
            // name.
            assertEquals(List.of("conn"), proxy.getConnectors());
            KubeConnectorConfigurationDTO migrated = proxy.getConfiguration("conn");
            assertEquals(KubeNodeFixture.kubeUrl(fixture.standIn), migrated.getKubernetes().getUrl());
            assertEquals("conn", migrated.getS3storage().getS3Bucket());

            proxy.newConnectorConfiguration("second");
            assertEquals(Set.of("conn", "second"), Set.copyOf(proxy.getConnectors()));
            // Creating a connector whose name already exists throws.
            assertThrows(Exception.class, () -> proxy.newConnectorConfiguration("second"));

            KubeConnectorConfigurationDTO dto = proxy.getConfiguration("second");
            // The hash is taken before the edits and passed back with the save. A save succeeds
            // only when it matches the stored configuration's hash.
            String hash = dto.getHash();
            dto.getKubernetes().setUrl(KubeNodeFixture.kubeUrl(fixture.standIn));
            dto.getKubernetes().setToken("test");
            dto.getKubernetes().setNamespace("other");
            assertTrue(proxy.saveConnectorConfiguration("second", dto, hash));
            dto.getKubernetes().setNamespace("stale");
            // Reusing the old hash after a successful save fails, which shows that save changed
            // the stored hash; the namespace stays "other".
            assertFalse(proxy.saveConnectorConfiguration("second", dto, hash), "a stale hash is refused");
            assertEquals("other", proxy.getConfiguration("second").getKubernetes().getNamespace());
            // checkApi answers "ok" once the connector points at the fixture's Kubernetes URL with
            // a token.
            assertEquals("ok", proxy.checkApi("second"));

            proxy.renameConnector("second", "third");
            assertEquals(Set.of("conn", "third"), Set.copyOf(proxy.getConnectors()));
            // After a rename the old name yields null rather than an exception, and the file is
            // stored under the new name.
            assertNull(proxy.getConfiguration("second"));
            assertEquals("other", proxy.getConfiguration("third").getKubernetes().getNamespace());
            File connectors = new File(fixture.dir, "storage/connectors");
            assertTrue(new File(connectors, "third.xml").isFile());

            proxy.deleteConnectorConfiguration("third");
            assertEquals(List.of("conn"), proxy.getConnectors());
            assertFalse(new File(connectors, "third.xml").exists());
            // Deleting a connector that no longer exists throws.
            assertThrows(Exception.class, () -> proxy.deleteConnectorConfiguration("third"));

            KubeConnectorConfigurationDTO oci = proxy.getConfiguration("conn");
            oci.getKubernetes().setType("oci");
            oci.getKubernetes().setKubeConfigPath("/etc/kube/config");
            // Values with &, ", < and > go through the save, and the reload after restart shows
            // they come back unchanged.
            oci.getDockerRegistry().setPassword("pw&\"1");
            oci.getS3storage().setSecretKey("s<&>k");
            assertTrue(proxy.saveConnectorConfiguration("conn", oci, proxy.getConfiguration("conn").getHash()));
        }
        // a new node on the same folder reads the saved connector
        try (KubeNodeFixture fixture = KubeNodeFixture.start(tmp, "conn", false, "")) {
            // The first fixture has been closed by its try-with-resources before this one starts
            // on the same folder.
            KubeConnectorConfigurationDTO saved = fixture.proxy().getConfiguration("conn");
            assertEquals("pw&\"1", saved.getDockerRegistry().getPassword());
            assertEquals("s<&>k", saved.getS3storage().getSecretKey());
            KubernetesConfigDTO restarted = saved.getKubernetes();
            assertEquals("oci", restarted.getType());
            assertEquals("/etc/kube/config", restarted.getKubeConfigPath());
        }
    }
}
