/*
 * Client end of a framed socket protocol. Every request is written as one request-type byte, an
 * 8-byte big-endian payload length and then the payload. Answers to plain requests and to stream
 * reads begin with a length read by SocketReceiverThread.readLength. Plain requests share one
 * long-lived connection, which reconnect swaps and which is used under this object's monitor,
 * while each stream read or write opens a fresh connection of its own. Connections are plain TCP
 * or TLS, with TLS built from the optional KeyStore or from the default factory, and a positive
 * period starts a daemon keep-alive thread.
 */
package com.sysazo.config.jgate.comm.lowlevel;

import com.sysazo.config.jgate.util.Arrays;
import com.sysazo.config.jgate.util.GateUtils;
import com.sysazo.config.jgate.util.KeyStore;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SocketSender implements Sender {

    private String remoteHost;


    private int remotePort;


    private boolean ssl;


    private Socket socket;


    private InputStream inputStream;


    private OutputStream outputStream;

    /**
     * Milliseconds between keep-alive requests, since it is passed to Thread.sleep; zero or a
     * negative value starts no keep-alive thread.
     */
    private int dummyRequestTimePeriod = 0;

    /**
     * Used only when ssl is true; null selects the JVM default SSL socket factory.
     */
    private KeyStore keyStore;

    public SocketSender(String remoteHost, int remotePort,
                        boolean ssl, int dummyRequestTimePeriod
    ) throws IOException {
        this (remoteHost, remotePort, ssl, dummyRequestTimePeriod, null);
    }

    public SocketSender(String remoteHost, int remotePort,
                        boolean ssl, int dummyRequestTimePeriod,
                        KeyStore keyStore) throws IOException {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        this.dummyRequestTimePeriod = dummyRequestTimePeriod;
        this.ssl = ssl;
        this.keyStore = keyStore;
        // The shared connection is opened before the keep-alive thread starts, so the first dummy
        // request already has streams to use.
        reconnect();
        if (dummyRequestTimePeriod>0) {
            // keep-alive: periodically sends a dummy request over the main connection
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(dummyRequestTimePeriod);
                            // Locks the same monitor as sendBytes, so a dummy frame never
                            // interleaves with a concurrent request on the shared streams; the
                            // nested synchronized call is reentrant.
                            synchronized (SocketSender.this) {
                                // A one-byte payload gives the 10-byte frame: type NORMAL, length
                                // 1, then a single zero byte.
                                InputStream inputStream = sendBytes(new byte[1]);
                                inputStream.read();
                                inputStream.close();
                            }
                        }catch (Exception ex) {
                            // Failures are only printed, and the loop keeps running at the same
                            // period.
                            ex.printStackTrace();
                        }
                    }
                }
            });
            // As a daemon thread, it does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }
    }


    /**
     * Both shared streams are replaced inside one synchronized block, so a synchronized sendBytes
     * sees either the old pair or the new pair, never a mix.
     */
    public void reconnect() throws IOException {
        synchronized(this) {
            socket = connect();
            inputStream = new BufferedInputStream(socket.getInputStream());
            outputStream = new BufferedOutputStream(socket.getOutputStream());
        }
    }


    private Socket connect() throws IOException {
        Socket socket;
        if (!ssl) {
            socket = new Socket(remoteHost, remotePort);
        }else {
            SocketFactory factory;
            if (keyStore != null) {
                try {
                    // Any failure while building the context is wrapped, so callers handle only
                    // IOException.
                    SSLContext sslContext = keyStore.createSSLContext("TLS");
                    factory = sslContext.getSocketFactory();
                }catch (Exception ex) {
                    throw new IOException(ex);
                }
            }else {
                factory = SSLSocketFactory.getDefault();
            }
            socket = factory.createSocket(remoteHost, remotePort);
            // Protocols are restricted only when the factory actually returned an SSLSocket.
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = ((SSLSocket)socket);
                // Keeps the protocols returned by Arrays.intersection for the socket's enabled
                // list and Constants.enabledProtocols; an empty result falls back to TLSv1.2
                // alone.
                String[] enabledProtocols = com.sysazo.config.jgate.util.Arrays.intersection(sslSocket.getEnabledProtocols(), Constants.enabledProtocols);
                if (enabledProtocols.length == 0) {
                    enabledProtocols = new String[] {"TLSv1.2"};
                }
                sslSocket.setEnabledProtocols(enabledProtocols);
            }
        }
        // Disables Nagle buffering, so small frames such as a 9-byte header go out at once.
        socket.setTcpNoDelay(true);
        return socket;
    }

    /**
     * Uses its own new connection rather than the shared one, and sends the bytes framed as
     * WRITE_TO_OUTPUTSTREAM. The caller receives the socket's input and the buffered output, so it
     * can keep streaming data.
     */
    public synchronized StreamsPair writeToOutputStream(byte[] bytes) throws Exception {
        Socket socket = connect();
        InputStream inputStream = new BufferedInputStream(socket.getInputStream());
        OutputStream outputStream = new BufferedOutputStream(socket.getOutputStream());
        send(outputStream, bytes, RequestType.WRITE_TO_OUTPUTSTREAM);
        return new StreamsPair(socket.getInputStream(), outputStream);
    }

    public synchronized SizedInputStream readFromInputStream(byte[] bytes) throws Exception {
        Socket socket = connect();
        // A timeout of 0 lets reads block with no limit while the server produces the stream.
        socket.setSoTimeout(0);
        InputStream inputStream = new BufferedInputStream(socket.getInputStream());
        OutputStream outputStream = new BufferedOutputStream(socket.getOutputStream());
        send(outputStream, bytes, RequestType.READ_FROM_INPUTSTREAM);
        long length;
        try {
            length = SocketReceiverThread.readLength(inputStream);
        } catch (EOFException e) {
            // the server closes this one-call socket without a length when the call fails: empty stream
            length = 0;
        }
        // The payload is read from the same buffered stream that consumed the length, so bytes
        // already buffered past the length are not lost.
        return new SizedInputStream(inputStream, length);
    }

    public synchronized Object sendBytesAndReturnObject(byte[] bytes) throws Exception {
        synchronized(this) {
            InputStream response = sendBytes(bytes);
            return GateUtils.deserializeInputStreamToObject(response);
        }
    }


    /**
     * Writes a NORMAL frame on the shared connection, reads the response length, and returns a
     * stream over the shared input. Each response body must be read before the next request,
     * because all responses arrive on that one stream.
     */
    public synchronized InputStream sendBytes(byte[] bytes) throws Exception {
        try {
           send(outputStream, bytes, RequestType.NORMAL);
            return new SizeLimitInputStream(inputStream,
                    SocketReceiverThread.readLength(inputStream));
        }catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Example: a 3-byte payload produces the type byte, then 00 00 00 00 00 00 00 03, then the 3
     * bytes, 12 bytes in all. write(int) sends only the low 8 bits of requestType, and flush is
     * required because the stream is buffered.
     */
    private void send(OutputStream outputStream, byte[] bytes, int requestType) throws IOException {
        outputStream.write(requestType);
        outputStream.write(longToBytes(bytes.length));
        outputStream.write(bytes);
        outputStream.flush();
    }

    public String getId() {
        return null;
    }

    /**
     * Big-endian: the array fills from index 7 down, so 258 becomes 00 00 00 00 00 00 01 02.
     */
    public static byte[] longToBytes(long x) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) (x & 0xFFL);
            x >>= 8;
        }
        return bytes;
    }

    /**
     * Inverse of longToBytes; it needs at least 8 bytes. After each shift the low byte is zero, so
     * the XOR acts as OR: 00…01 02 gives 258.
     */
    public static long bytesToLong(byte[] b) {
        long l = 0;
        for (int i = 0; i < 8; i++) {
            l <<= 8;
            l ^= b[i] & 0xFF;
        }
        return l;
    }


}
