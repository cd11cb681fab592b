/*
 * Starts one kube node through KubeNodeFixture and, within one try-with-resources, checks version
 * answers from both proxies and Access Denied for a wrong password and for an unknown user.
 */
package com.sysazo.config.kubenode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** KubeNode starts from its config; "base" and "service" answer; a wrong password is refused. */
class KubeNodeStartTest {

    @TempDir
    Path tmp;

    @Test
    void startsAnswersAndRefusesAWrongPassword() throws Exception {
        try (KubeNodeFixture fixture = KubeNodeFixture.start(tmp, "start", false, "")) {
            // The test expects the base service to report version 0 and the main service the
            // string "141", both as exact values.
            assertEquals(0, fixture.baseProxy(KubeNodeFixture.USER, KubeNodeFixture.PASSWORD).getVersion());
            assertTrue(fixture.baseProxy(KubeNodeFixture.USER, KubeNodeFixture.PASSWORD).isMainServiceLoaded());
            assertEquals("141", fixture.proxy().getVersion());

            // String.valueOf keeps a null message from throwing, so the assertion reports the
            // exception text instead.
            Exception base = assertThrows(Exception.class, () -> fixture.baseProxy(KubeNodeFixture.USER, "wrong").getVersion());
            assertTrue(String.valueOf(base.getMessage()).contains("Access Denied"), base.toString());
            // An unknown user with the right password must be refused in the same way as a wrong
            // password.
            Exception service = assertThrows(Exception.class, () -> fixture.proxy("nobody", KubeNodeFixture.PASSWORD).getConnectors());
            assertTrue(String.valueOf(service.getMessage()).contains("Access Denied"), service.toString());
        }
    }
}
