/*
 * Tests the socket gate by starting, through GateTestSupport, a SocketGateNode server on a free
 * local port that exposes EchoService. The first test goes through client proxies: normal calls, a
 * service exception carried back to the caller, and a refused login that leaves the authorised
 * connection working. The other two write the wire format by hand on a raw socket: one
 * request-type byte, an eight-byte length from SocketSender.longToBytes, then the serialized
 * request. The reply is read as a length prefix followed by that many bytes of serialized
 * response. Each test closes the server's receivers in finally.
 */
package com.sysazo.config.jgate;

import com.sysazo.config.jgate.comm.lowlevel.RequestType;
import com.sysazo.config.jgate.comm.lowlevel.SizeLimitInputStream;
import com.sysazo.config.jgate.comm.lowlevel.SocketReceiverThread;
import com.sysazo.config.jgate.comm.lowlevel.SocketSender;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.request.PingGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.SimpleCallMethodGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.response.ExceptionGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.OKGateResponse;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.exceptions.GateAutheticationException;
import com.sysazo.config.jgate.external.resolvers.SimpleUserAccessRuleResolver;
import com.sysazo.config.jgate.proxy.GateNodeProxy;
import com.sysazo.config.jgate.util.GateUtils;

import org.apache.commons.lang3.mutable.MutableInt;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.OutputStream;
import java.net.Socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class GateCallTest {

    @Test
    void synchronousCallWrongPasswordAndServiceException() throws Exception {
        int port = GateTestSupport.freePort();
        // The access resolver accepts one user name and password; the tests with a null resolver
        // below do not log in at all.
        SocketGateNode server = GateTestSupport.startServer(null, port, new EchoService(),
                new SimpleUserAccessRuleResolver("alice", "secret"));
        try {
            SocketGateNode client = new SocketGateNode(new GateNodeConfiguration());
            GateNodeProxy node = client.connect(GateTestSupport.url(port), "alice", "secret");
            // The empty service name here matches the empty service name in the MethodCalling of
            // the third test.
            EchoServiceProxy proxy = (EchoServiceProxy) node.getProxy("", false);
            assertEquals("Hello Bob", proxy.hello("Bob"));
            assertEquals(5, proxy.add(2, 3));

            // Any Exception is accepted because the service's exception may arrive wrapped; the
            // next line looks for the IllegalStateException carrying the original message.
            Exception failed = assertThrows(Exception.class, () -> proxy.fail("boom"));
            IllegalStateException thrown = GateTestSupport.causeOfType(failed, IllegalStateException.class);
            assertNotNull(thrown, "the service's exception reaches the caller");
            assertEquals("boom", thrown.getMessage());

            SocketGateNode intruder = new SocketGateNode(new GateNodeConfiguration());
            // connect with the wrong password does not throw; the refusal only appears on the
            // first call through the proxy.
            GateNodeProxy badNode = intruder.connect(GateTestSupport.url(port), "alice", "wrong");
            EchoServiceProxy badProxy = (EchoServiceProxy) badNode.getProxy("", false);
            Exception denied = assertThrows(Exception.class, () -> badProxy.hello("Eve"));
            assertNotNull(GateTestSupport.causeOfType(denied, GateAutheticationException.class), "wrong password refused");

            // the right client still works after the refusal
            assertEquals("Hello again", proxy.hello("again"));
            // Both nodes are disconnected, so only the server's receivers remain for finally to
            // close.
            client.disconnect(node);
            intruder.disconnect(badNode);
        } finally {
            server.closeAllReceivers();
        }
    }

    @Test
    void lengthArrivingInTwoSegmentsIsReadWhole() throws Exception {
        int port = GateTestSupport.freePort();
        SocketGateNode server = GateTestSupport.startServer(null, port, new EchoService(), null);
        try (Socket socket = new Socket("127.0.0.1", port)) {
            byte[] request = GateUtils.serializeObjectToByteArray(new PingGateRequest());
            // The length is eight bytes, written as two halves below.
            byte[] length = SocketSender.longToBytes(request.length);
            OutputStream out = socket.getOutputStream();
            out.write(RequestType.NORMAL);
            // Only the first four length bytes are sent and flushed, with a 200 ms pause, so the
            // server is likely to see a short read; it must keep reading until all eight bytes
            // have arrived.
            out.write(length, 0, 4);
            out.flush();
            Thread.sleep(200);
            out.write(length, 4, 4);
            out.write(request);
            out.flush();
            InputStream in = socket.getInputStream();
            // SizeLimitInputStream bounds deserialization to the reply's declared length, so the
            // read does not run past this response on the open socket.
            long replyLength = SocketReceiverThread.readLength(in);
            assertInstanceOf(OKGateResponse.class, GateUtils.deserializeInputStreamToObject(new SizeLimitInputStream(in, replyLength)));
        } finally {
            server.closeAllReceivers();
        }
    }

    @Test
    void requestCarryingAClassOutsideTheAllowListIsRefused() throws Exception {
        int port = GateTestSupport.freePort();
        SocketGateNode server = GateTestSupport.startServer(null, port, new EchoService(), null);
        try (Socket socket = new Socket("127.0.0.1", port)) {
            MethodCalling calling = new MethodCalling("", "hello", new Object[] {"Bob"});
            // Setting this puts that class into the serialized request, so the server meets it
            // while deserializing.
            calling.setStream(new MutableInt(7)); // a library class, neither the project's nor the JDK's
            SimpleCallMethodGateRequest request = new SimpleCallMethodGateRequest();
            request.setMethodParams(calling);
            byte[] bytes = GateUtils.serializeObjectToByteArray(request);
            OutputStream out = socket.getOutputStream();
            out.write(RequestType.NORMAL);
            out.write(SocketSender.longToBytes(bytes.length));
            out.write(bytes);
            out.flush();
            InputStream in = socket.getInputStream();
            Object response = GateUtils.deserializeInputStreamToObject(new SizeLimitInputStream(in, SocketReceiverThread.readLength(in)));
            // The server must answer with an ExceptionGateResponse instead of running hello;
            // InvalidClassException is what Java serialization throws when a filter rejects a
            // class.
            ExceptionGateResponse refused = assertInstanceOf(ExceptionGateResponse.class, response, "hello must not run");
            assertInstanceOf(InvalidClassException.class, refused.getException());
        } finally {
            server.closeAllReceivers();
        }
    }
}
