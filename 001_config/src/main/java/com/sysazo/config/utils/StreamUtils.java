/*
 * Static helpers for byte streams: Java serialization to and from byte arrays, GZIP compression in
 * both directions, reading a whole stream into memory, rendering a stack trace as text or HTML,
 * and copying one stream to another with an optional byte limit. Each method works on its own
 * local buffers; the only static state is a logger and a counter.
 */
package com.sysazo.config.utils;

import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Some util methods use to handle
 * I/O streams
 */
public class StreamUtils {

    private static final Logger logger = LoggerFactory.getLogger(StreamUtils.class);

    /**
     * Serialize an instance of class to a byte array
     */
    public static byte[] serializeObjectToByteArray(Object object) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objStream = new ObjectOutputStream(byteArrayOutputStream);
        objStream.writeObject(object);
        // Closing flushes the object stream's buffered data into the byte array, so reading the
        // array before this would miss bytes.
        objStream.close();
        return byteArrayOutputStream.toByteArray();

    }

    /**
     * Deserialize an instance of class from a byte array
     */
    public static Object deserializeByteArrayToObject(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        return objectInputStream.readObject();
    }

    /**
     * Unzip an input stream to a byte array
     */
    public static byte[] unzip(InputStream in) throws Exception {
        GZIPInputStream zipInputStream = new GZIPInputStream(in);
        int c;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads one decompressed byte at a time until end of stream, and holds the whole result in
        // memory.
        while ((c = zipInputStream.read()) != (-1)) {
            byteArrayOutputStream.write(((char) c));
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Zip a byte array into an input stream
     */
    public static InputStream zip(byte[] bytes) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        int c;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(byteArrayOutputStream);
        while ((c = in.read()) != (-1)) {
            out.write(((char) c));
        }
        // close finishes the GZIP stream and writes its trailer, so it must run before the bytes
        // are copied out.
        out.close();
        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }

    /**
     * Load InputStream to a byte array
     */
    public static byte[] loadInputStreamToBytes(InputStream in) throws IOException {
        int c;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        while ((c = in.read(buffer, 0, buffer.length)) != -1) {
            byteArrayOutputStream.write(buffer, 0, c);
        }
        // The caller's stream is closed here once it has been fully read.
        in.close();
        return byteArrayOutputStream.toByteArray();
    }

    public static String getExceptionStackAsHTML(Throwable ex) {
        String retval = getExceptionStack(ex);
        // The ampersand is escaped first so the entities added by the next two replacements are
        // not escaped again.
        retval = retval.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        retval = retval.replaceAll("(\r\n|\r|\n|\n\r)", "<br>\n");
        retval = retval.replaceAll("(\t)", "&nbsp;\t");
        return retval;
    }

    public static String getExceptionStack(Throwable ex) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // UTF-8 is used both to print and to decode, so non-ASCII message text survives the
            // round trip.
            PrintStream ps = new PrintStream(bos, false, "UTF-8");
            ex.printStackTrace(ps);
            byte data[] = bos.toByteArray();
            return new String(data, "UTF-8");
        } catch (Exception ex2) {
            // If encoding fails, both exceptions are logged and only the localized message is
            // returned.
            logger.warn("", ex);
            logger.warn("", ex2);
            return "Exception occured: " + ex.getLocalizedMessage();
        }
    }

    private static int c = 0;

    public static void tmp_exceptionThrower() {
        c++;
        if (c % 3 == 0) {
            throw new RuntimeException("test exception");
        }
    }

    public static void inputStreamToOutputStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        long limit = -1L;
        // A limit of -1 means copy to end of stream; a SizedInputStream supplies its getSize()
        // value as the limit.
        if (inputStream instanceof SizedInputStream) {
            limit=((SizedInputStream) inputStream).getSize();
        }
        inputStreamToOutputStream(inputStream,outputStream,limit);
    }

    public static void inputStreamToOutputStream(InputStream inputStream, OutputStream outputStream,long limit) throws IOException {
        long remaining = limit;
        int bufferSize = 2048;
        // A limit below the default 2048 shrinks the first buffer, so no read can go past the
        // limit.
        if (limit>-1 && limit<bufferSize){
            bufferSize = (int) limit;
        }
        byte[] buffer = new byte[bufferSize];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
            // The buffer shrinks to what is left, so the next read stops at the limit: for limit
            // 5000, two reads of 2048 leave 904, a 904-byte buffer is made, and the loop breaks at
            // 0. Input that ends early also ends the loop.
            if (limit>-1){
                remaining-=read;
                if (remaining==0){
                    break;
                } else if (remaining<bufferSize){
                    buffer = new byte[(int) remaining];
                }
            }
        }


    }
}
