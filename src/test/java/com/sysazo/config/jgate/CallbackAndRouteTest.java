/*
 * Starts socket gate nodes on free local ports and checks three paths. In the first, a server
 * calls back into a client that only polls; in the second, a call is routed through a middle node
 * by GateRoutePath; in the third, a server drops a client that never polls. Each test calls
 * closeAllReceivers on its servers in finally, whether the assertions pass or not.
 */
package com.sysazo.config.jgate;

import com.sysazo.config.jgate.comm.middlelevel.request.GateRoutePath;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.proxy.GateNodeProxy;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CallbackAndRouteTest {

    /**
     * Configuration for the polling client, with only CLIENT_CHECK_SLEEP_LONG set, to 100.
     */
    private static GateNodeConfiguration quickPolling() {
        GateNodeConfiguration configuration = new GateNodeConfiguration();
        configuration.addInt("CLIENT_CHECK_SLEEP_LONG", 100);
        return configuration;
    }

    @Test
    void serverCallsBackAClientWithoutPublicUrl() throws Exception {
        int port = GateTestSupport.freePort();
        SocketGateNode server = GateTestSupport.startServer(null, port, new EchoService("Hi from server,"), null);
        try {
            // the client has no public URL: it serves its own service through its polling of the server
            SocketGateNode client = new SocketGateNode(quickPolling());
            // The client's own EchoService is registered under the empty name with the proxy class
            // name; this is the service that the server's callback proxy below reaches.
            client.registerService("", new EchoService("Hi from client,"), EchoServiceProxy.class.getName());
            GateNodeProxy toServer = client.connect(GateTestSupport.url(port));
            // The greeting and the name are joined by a space, giving Hi from server, C.
            assertEquals("Hi from server, C", ((EchoServiceProxy) toServer.getProxy("", false)).hello("C"));

            List<GateNodeProxy> clients = server.getClientConnections();
            assertEquals(1, clients.size());
            // The only client connection is the client just connected. Its proxy runs calls on the
            // client's service, so the greeting is the client's.
            EchoServiceProxy callback = (EchoServiceProxy) clients.get(0).getProxy("", false);
            assertEquals("Hi from client, S", callback.hello("S"));
            assertEquals(7, callback.add(3, 4));
            client.disconnect(toServer);
            // the logout finds the client by its node id and removes it
            assertEquals(0, server.getClientConnections().size());
        } finally {
            server.closeAllReceivers();
        }
    }

    @Test
    void callRoutedThroughASecondNode() throws Exception {
        int portA = GateTestSupport.freePort();
        SocketGateNode nodeA = GateTestSupport.startServer("A", portA, new EchoService("Hi from A,"), null);
        int portB = GateTestSupport.freePort();
        SocketGateNode nodeB = GateTestSupport.startServer("B", portB, new EchoService("Hi from B,"), null);
        try {
            GateNodeProxy bToA = nodeB.connect(GateTestSupport.url(portA));

            // C connects only to B and has no direct connection to A.
            SocketGateNode client = new SocketGateNode("C", new GateNodeConfiguration());
            GateNodeProxy cToB = client.connect(GateTestSupport.url(portB));
            assertEquals("Hi from B, C", ((EchoServiceProxy) cToB.getProxy("", false)).hello("C"));

            // path read from its end: first hop B (a neighbour of C), then A (a neighbour of B)
            GateNodeProxy routed = client.connect(new GateRoutePath(new String[]{"A", "B"}));
            EchoServiceProxy viaB = (EchoServiceProxy) routed.getProxy("", false);
            // The answer carries A's greeting, so the call went past B to A's service.
            assertEquals("Hi from A, C", viaB.hello("C"));
            assertEquals(9, viaB.add(4, 5));

            client.disconnect(cToB);
            nodeB.disconnect(bToA);
        } finally {
            nodeB.closeAllReceivers();
            nodeA.closeAllReceivers();
        }
    }

    @Test
    void clientThatNeverPollsExpires() throws Exception {
        int port = GateTestSupport.freePort();
        GateNodeConfiguration configuration = new GateNodeConfiguration();
        // These two server settings must let the client below drop out of getClientConnections
        // within the one-second wait.
        configuration.addInt("CLIENT_REPOSITORY_TIMEOUT", 300);
        configuration.addInt("CLIENT_REPOSITORY_THREAD_SLEEP", 100);
        SocketGateNode server = new SocketGateNode(configuration);
        server.runAsServer(new GateServerConfiguration(GateTestSupport.element("<server port=\"" + port + "\"/>")));
        GateTestSupport.waitForPort(port);
        try {
            GateNodeConfiguration noPolling = new GateNodeConfiguration();
            // This client node is built with DISABLE_CLIENT_CALLING at 1 and is never used after
            // connect.
            noPolling.addInt("DISABLE_CLIENT_CALLING", 1);
            new SocketGateNode(noPolling).connect(GateTestSupport.url(port));
            // Thread.sleep takes milliseconds, so the wait is 1000 against the 300 and 100 set
            // above.
            Thread.sleep(1000);
            assertEquals(0, server.getClientConnections().size());
        } finally {
            server.closeAllReceivers();
        }
    }
}
