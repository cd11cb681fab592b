package com.sysazo.config.jgate;

import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.external.RuleResolver;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Starts gate servers on free ports of 127.0.0.1 the way the nodes do
 * (SocketGateNode.runAsServer(new GateServerConfiguration(&lt;server port=...&gt;))).
 */
final class GateTestSupport {

    private GateTestSupport() {
    }

    static int freePort() throws IOException {
        // Port 0 lets the system choose a port. The socket closes on return so the server can bind
        // that port.
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    static Element element(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    static String url(int port) {
        return "http://127.0.0.1:" + port;
    }

    /** A server node (id null, as the nodes make it, when id is null) with the service as the default instance. */
    static SocketGateNode startServer(String id, int port, Object service, RuleResolver resolver) throws Exception {
        SocketGateNode node = id == null ? new SocketGateNode(new GateNodeConfiguration())
                : new SocketGateNode(id, new GateNodeConfiguration());
        // The same XML form the nodes read, with only the port set.
        node.runAsServer(new GateServerConfiguration(element("<server port=\"" + port + "\"/>")));
        // "" is the default instance the tests reach with getProxy(""). The proxy class name ties
        // the service to EchoServiceProxy.
        node.registerService("", service, resolver, EchoServiceProxy.class.getName());
        waitForPort(port);
        return node;
    }

    /** The server socket is opened by the receiver thread; wait until it accepts. */
    static void waitForPort(int port) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // The probe connection closes at once without sending a request.
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                // After 5 s, the last connect failure is rethrown.
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(20);
            }
        }
    }

    /** The first throwable of the given type in the cause chain, or null. */
    static <T extends Throwable> T causeOfType(Throwable t, Class<T> type) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (type.isInstance(c)) return type.cast(c);
            // Stops on a throwable that is its own cause.
            if (c.getCause() == c) break;
        }
        return null;
    }
}
