package com.sysazo.config.jgate;

import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.exceptions.GateAutheticationException;
import com.sysazo.config.jgate.external.resolvers.SimpleUserAccessRuleResolver;
import com.sysazo.config.jgate.proxy.GateNodeProxy;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class GateCallTest {

    @Test
    void synchronousCallWrongPasswordAndServiceException() throws Exception {
        int port = GateTestSupport.freePort();
        SocketGateNode server = GateTestSupport.startServer(null, port, new EchoService(),
                new SimpleUserAccessRuleResolver("alice", "secret"));
        try {
            SocketGateNode client = new SocketGateNode(new GateNodeConfiguration());
            GateNodeProxy node = client.connect(GateTestSupport.url(port), "alice", "secret");
            EchoServiceProxy proxy = (EchoServiceProxy) node.getProxy("", false);
            assertEquals("Hello Bob", proxy.hello("Bob"));
            assertEquals(5, proxy.add(2, 3));

            Exception failed = assertThrows(Exception.class, () -> proxy.fail("boom"));
            IllegalStateException thrown = GateTestSupport.causeOfType(failed, IllegalStateException.class);
            assertNotNull(thrown, "the service's exception reaches the caller");
            assertEquals("boom", thrown.getMessage());

            SocketGateNode intruder = new SocketGateNode(new GateNodeConfiguration());
            GateNodeProxy badNode = intruder.connect(GateTestSupport.url(port), "alice", "wrong");
            EchoServiceProxy badProxy = (EchoServiceProxy) badNode.getProxy("", false);
            Exception denied = assertThrows(Exception.class, () -> badProxy.hello("Eve"));
            assertNotNull(GateTestSupport.causeOfType(denied, GateAutheticationException.class), "wrong password refused");

            // the right client still works after the refusal
            assertEquals("Hello again", proxy.hello("again"));
            client.disconnect(node);
            intruder.disconnect(badNode);
        } finally {
            server.closeAllReceivers();
        }
    }
}
