/*
 * Uploads 5000 patterned bytes through the proxy to an EchoService and checks both the bytes the
 * service kept and the progress reports. It then makes a plain call on the same connection.
 * Finally it downloads 3000 bytes as a SizedInputStream and compares them with the pattern the
 * service produces.
 */
package com.sysazo.config.jgate;

import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.proxy.GateNodeProxy;
import com.sysazo.config.utils.streams.SizedInputStream;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class GateStreamTest {

    @Test
    void uploadAndDownloadSizedInputStream() throws Exception {
        int port = GateTestSupport.freePort();
        EchoService service = new EchoService();
        SocketGateNode server = GateTestSupport.startServer(null, port, service, null);
        try {
            SocketGateNode client = new SocketGateNode(new GateNodeConfiguration());
            GateNodeProxy node = client.connect(GateTestSupport.url(port));
            EchoServiceProxy proxy = (EchoServiceProxy) node.getProxy("", false);

            byte[] data = new byte[5000];
            // i % 251 gives a repeating byte pattern, e.g. data[300] = 49, so any misplaced chunk
            // shows up in the comparison.
            for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 251);
            List<Integer> sent = new CopyOnWriteArrayList<>();
            proxy.upload("file.bin", new SizedInputStream(data), percent -> sent.add(percent));
            // In the progress list checked next, each percentage is a whole number of 1024-byte
            // chunks over 5000 bytes, rounded up: 1024 gives 20.48, so 21, and 4096 gives 81.92,
            // so 82.
            assertArrayEquals(data, service.uploaded);
            // progress is reported per 1 KB chunk sent (the last chunk is not reported)
            assertEquals(List.of(21, 41, 62, 82), sent);

            // the same connection still serves normal calls after a stream call
            assertEquals("Hello there", proxy.hello("there"));

            SizedInputStream in = proxy.download(3000);
            assertEquals(3000, in.getSize());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads exactly getSize() bytes, one per read(). write keeps only the low byte of each
            // int.
            for (long i = 0; i < in.getSize(); i++) out.write(in.read());
            in.close();
            byte[] expected = new byte[3000];
            // The byte cast keeps the low 8 bits, e.g. i = 40 gives 280 and so byte 24.
            for (int i = 0; i < expected.length; i++) expected[i] = (byte) (i * 7);
            assertArrayEquals(expected, out.toByteArray());

            client.disconnect(node);
        } finally {
            server.closeAllReceivers();
        }
    }
}
