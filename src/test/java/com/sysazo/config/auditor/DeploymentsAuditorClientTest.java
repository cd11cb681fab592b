/*
 * Starts an auditor server on a free port that writes into a temp folder, sends audit events
 * through clients built from an inline XML configuration, and checks each received request: path,
 * token, content type, escaping of markup, and the copy saved to disk. The server is stopped in
 * finally, so a failed assertion does not leave it listening.
 */
package com.sysazo.config.auditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysazo.config.api.Deployment;
import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.auditor.api.DeploymentsAuditorConfiguration;
import com.sysazo.config.stubs.AuditorServer;
import com.sysazo.config.utils.DOMUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The auditor client posts an event to the auditor replacement, which keeps it; a disabled
 * configuration sends nothing (the callers then take the dummy client, which sends nothing either).
 */
class DeploymentsAuditorClientTest {

    @Test
    void postsEventsOnlyWhenEnabled(@TempDir Path dir) throws Exception {
        // Port 0 lets the system choose a free port, which the configuration reads back through
        // getPort.
        AuditorServer server = new AuditorServer(0, dir.toFile());
        server.start();
        try {
            EngineGround engine = new EngineGround();
            engine.setEngineId("engine-1");
            engine.setExternalId("ext-1");
            // The angle brackets check that the client escapes markup; the body must carry them as
            // &lt;one&gt;.
            engine.setName("Engine <one>");
            UserInfo user = new UserInfo();
            user.setConfiguratorHubUser("alice");

            DeploymentsAuditorClient client = DeploymentsAuditorClientFactory.createClient(configuration(server, "true"));
            client.auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_START, engine, user);

            // Waits at most 10 000 ms for the first event to arrive.
            List<AuditorServer.Event> events = server.waitForEvents(1, 10_000);
            assertEquals(1, events.size());
            AuditorServer.Event event = events.get(0);
            assertEquals("/audit", event.path);
            assertEquals("secret", event.token);
            assertEquals("text/xml; charset=UTF-8", event.contentType);
            assertTrue(event.body.contains("<nodeId>node-7</nodeId>"), event.body);
            assertTrue(event.body.contains("<action>ENGINE_START</action>"), event.body);
            assertTrue(event.body.contains("<engineId>engine-1</engineId>"), event.body);
            assertTrue(event.body.contains("Engine &lt;one&gt;"), event.body);
            assertTrue(event.body.contains("alice"), event.body);
            // Parsing the body as XML fails the test if it is not well-formed.
            DOMUtils.loadFromString(event.body);
            // The server also saves each body as event-N.xml, and the first saved file must match
            // the received body exactly.
            assertEquals(event.body, Files.readString(dir.resolve("event-1.xml")));

            // a deployment name with markup characters stays well-formed
            Deployment deployment = new Deployment();
            deployment.setId("billing");
            deployment.setName("Billing & Claims");
            deployment.setReleaseName("rel-1");
            client.auditDeployment(null, deployment, user);
            // Waits for a second event and reads it at index 1 of the returned list.
            String body = server.waitForEvents(2, 10_000).get(1).body;
            assertTrue(body.contains("<name>Billing &amp; Claims</name>"), body);
            DOMUtils.loadFromString(body);

            DeploymentsAuditorConfiguration disabled = configuration(server, "false");
            DeploymentsAuditorClientFactory.createClient(disabled)
                    .auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_STOP, engine, user);
            DeploymentsAuditorClientFactory.createDummyClient()
                    .auditSimpleDeploymentAction(DeploymentsAuditorActions.ENGINE_STOP, engine, user);
            // Neither the disabled client nor the dummy client posts, so waiting for a third event
            // times out after 1 500 ms and still finds only two.
            assertEquals(2, server.waitForEvents(3, 1_500).size());
        } finally {
            server.stop();
        }
    }

    /**
     * Builds the configuration from an auditor element with the server's port, token secret and
     * nodeId node-7, which the first event's body must carry.
     */
    private static DeploymentsAuditorConfiguration configuration(AuditorServer server, String enabled) throws Exception {
        DeploymentsAuditorConfiguration configuration = new DeploymentsAuditorConfiguration();
        configuration.loadFromXml(DOMUtils.loadFromString("<auditor enabled=\"" + enabled + "\" url=\"http://127.0.0.1:"
                + server.getPort() + "/audit\" token=\"secret\" nodeId=\"node-7\"/>").getDocumentElement());
        return configuration;
    }
}
