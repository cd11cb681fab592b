/*
 * Static byte and stream helpers: Java serialization to and from byte arrays, in-memory gzip
 * compression and decompression, draining or copying streams, and rendering a throwable's stack
 * trace as text or as HTML-escaped text. The methods are independent; the only shared state is the
 * counter used by tmp_exceptionThrower.
 */
package com.sysazo.config.utils;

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

public class StreamUtils {

    public static byte[] serializeObjectToByteArray(Object object) throws IOException {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objStream = new ObjectOutputStream(byteArrayOutputStream);
        objStream.writeObject(object);

        // Closing flushes the object stream's internal buffer into the byte array; taking the
        // bytes before this could return an incomplete stream.
        objStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    public static Object deserializeByteArrayToObject(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        return objectInputStream.readObject();

    }

    public static byte[] unzip(InputStream in) throws Exception {
        GZIPInputStream zipInputStream = new GZIPInputStream(in);
        int c;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        while ((c = zipInputStream.read()) != -1) {
            // read returns 0 to 255 and write keeps the low eight bits, so the char cast leaves
            // each byte unchanged. The caller's stream is not closed here.
            byteArrayOutputStream.write((char)c);
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static InputStream zip(byte[] bytes) throws IOException {
        int c;
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        GZIPOutputStream out = new GZIPOutputStream(byteArrayOutputStream);
        while ((c = in.read()) != -1) {
            out.write((char) c);
        }
        // Closing finishes the gzip data and writes its trailer; taking the bytes earlier would
        // give a truncated archive.
        out.close();
        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }

    public static byte[] loadInputStreamToBytes(InputStream in) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int c;

        while ((c = in.read(buffer,0, buffer.length)) != -1) {
            byteArrayOutputStream.write(buffer,0,c);
        }
        // Unlike inputStreamToOutputStream, this method closes the input it was given.
        in.close();
        return byteArrayOutputStream.toByteArray();
    }

    public static String getExceptionStackAsHTML(Throwable ex) {
        String retval = getExceptionStack(ex);
        // Ampersands are escaped first so the &lt; and &gt; inserted next are not turned into
        // &amp;lt;. For example, a<b&c becomes a&lt;b&amp;c.
        retval = retval.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        // \r\n is the first alternative, so a Windows line end yields one <br> rather than two.
        retval = retval.replaceAll("(\r\n|\r|\n|\n\r)", "<br>\n");
        retval = retval.replaceAll("(\t)", "&nbsp;\t");
        return retval;
    }

    public static String getExceptionStack(Throwable ex) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // UTF-8 is used both for printing and for decoding, so non-ASCII messages survive the
            // round trip.
            PrintStream ps = new PrintStream(bos, false, "UTF-8");
            ex.printStackTrace(ps);
            byte[] data = bos.toByteArray();
            return new String(data, "UTF-8");
        } catch (Exception ex2) {
            ex.printStackTrace();

            ex2.printStackTrace();
            return "Exception occured: " + ex.getLocalizedMessage();
        }
    }

    private static int c = 0;
    /**
     * Throws on every third call across all callers (the third, sixth and so on), counted through
     * the static field c.
     */
    public static void tmp_exceptionThrower(){
        c++;
        if(c%3 == 0){
            throw new RuntimeException("test exception");
        }
    }

    public static void inputStreamToOutputStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[2048];
        int length=0;
        while( (length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
    }
}
