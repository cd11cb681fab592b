/*
 * Static helpers for the gate: Java serialization between objects and byte arrays or streams, a
 * class-loader-aware reader that screens incoming requests through REQUEST_FILTER, stream copying
 * that reports percent progress, and small UUID, parameter-array and fixed-length read helpers.
 * Every copy overload ends in the one taking a ProgressHandler, a size and a buffer size; the
 * SyncProgressMethodHandler and ServiceCallMethodHandler variants wrap their handler in a
 * ProgressHandler lambda. The only shared state is the immutable filter constant.
 */
package com.sysazo.config.jgate.util;

import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;
import com.sysazo.config.utils.ProgressHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.UUID;

public class GateUtils {

    /**
     * The classes an incoming request may carry (the request, its method params, the callback responses in it):
     * the project's own and the JDK's. Any other class is refused before an object of it is created.
     */
    public static final ObjectInputFilter REQUEST_FILTER = ObjectInputFilter.Config.createFilter("com.sysazo.**;java.**;!*");

    public static Object deserializeByteArrayToObject(byte[] bytes, ClassLoader classLoader) throws IOException, ClassNotFoundException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        // Classes are resolved through the given loader rather than the default one.
        ObjectInputStream objectInputStream = new ObjectInputStreamWithClassLoader(byteArrayInputStream, classLoader);
        return objectInputStream.readObject();
    }


    public static void inputStreamToOutputStream(InputStream inputStream,
                                                 OutputStream outputStream,
                                                 int bufferSize) throws IOException {
        // With a null handler and a size of -1 the copy runs to end of stream with no progress
        // calls, and its boolean result is dropped.
        inputStreamToOutputStreamWithHandler(inputStream, outputStream, null, bufferSize);
    }


    /**
     *
     * @param inputStream
     * @param outputStream
     * @param handler
     * @return Returns false if handler ended process
     * @throws IOException
     */
    public static boolean inputStreamToOutputStreamWithHandler(InputStream inputStream,
                                                            OutputStream outputStream,
                                                            ProgressHandler handler,
                                                            int bufferSize) throws IOException {
        // A size of -1 marks the length as unknown, so bytes are copied until end of stream and
        // the handler is never called.
        return inputStreamToOutputStreamWithHandler(inputStream, outputStream, handler, -1, bufferSize);
    }

    public static boolean inputStreamToOutputStreamWithHandler(InputStream inputStream,
                                                               OutputStream outputStream,
                                                               ProgressHandler handler,
                                                               long size,
                                                               int bufferSize) throws IOException {

        try {

            // A zero size reads nothing and reports 100 at once; the handler's answer becomes the
            // result.
            if (size == 0) {
                boolean continueProcessing = true;
                if (handler != null) {
                    continueProcessing = handler.processItem(100);
                }
                return continueProcessing;
            } else { // <-- If it's not possible to get the number of bytes available, it goes by the opposite path

                if (size > 0 && bufferSize > size) {
                    // The buffer never exceeds the expected size, so a small payload gets a small
                    // array.
                    bufferSize = (int) size;
                }

                byte[] buffer = new byte[bufferSize];
                int read;
                long total = 0;
                long left = size;

                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                    if (size > 0) {
                        // With a known size, the copy returns true as soon as size bytes are
                        // written, even if the stream has more.
                        left -= read;
                        if (left <= 0) {
                            return true;
                        }
                        if (left < buffer.length) {
                            // Shrinking the buffer to what is left keeps the next read from taking
                            // bytes past size. Example: size 10000 and buffer 8192 reads 8192,
                            // leaves 1808, and the next buffer holds 1808.
                            buffer = new byte[(int) left];
                        }
                    }

                    // PROGRESS HANDLER
                    if (handler != null && size > 0) {
                        total += read;
                        // Calculated percentage
                        int percent = (int) Math.ceil(((double) total / size) * 100);

                        boolean continueProcessing = handler.processItem(percent);
                        if (!continueProcessing) {
                            // A handler returning false stops the copy with the rest of the input
                            // unread.
                            return false;
                        }
                    }

                } // loop while (read != -1)

                return true;

            } // else from if size == 0

        } finally {
            // The output is flushed on every exit, including exceptions; a flush failure is
            // swallowed so it cannot replace the original exception. Neither stream is closed
            // here.
            try {
                outputStream.flush();
            } catch (IOException ignored) {
            }
        }
    }


    public static void inputStreamToOutputStreamWithHandler(InputStream inputStream,
                                                            OutputStream outputStream,
                                                            SyncProgressMethodHandler handler,
                                                            String message, long size, int bufferSize) throws IOException {
        // The lambda always returns true, so this handler can never stop the copy, and the boolean
        // result is discarded.
        inputStreamToOutputStreamWithHandler(
                inputStream, outputStream,
                (percent) -> {
                    if (handler != null) {
                        handler.callingMethodInProgress(SyncMethodHandler.ProgressType.PROCESSING_METHOD, percent, message);
                    }
                    return true;
                }, size, bufferSize
                );
    }


    /**
     *
     * @param inputStream
     * @param outputStream
     * @param handler
     * @return Returns false if handler ended process with false
     * @throws IOException
     */
    public static boolean inputStreamToOutputStreamWithHandler(InputStream inputStream,
                                                            OutputStream outputStream,
                                                            ServiceCallMethodHandler handler,
                                                            long size, String message) throws IOException {
        // Uses a fixed 8192-byte buffer.
        return inputStreamToOutputStreamWithHandler(inputStream, outputStream, handler, message, size, 8192);
    }


    /**
     *
     * @param inputStream
     * @param outputStream
     * @param handler
     * @return Returns false if handler ended process with false
     * @throws IOException
     */
    public static boolean inputStreamToOutputStreamWithHandler(InputStream inputStream,
                                                               OutputStream outputStream,
                                                               ServiceCallMethodHandler handler,
                                                               String message,
                                                               long size,
                                                               int bufferSize
                                                               ) throws IOException {
        return inputStreamToOutputStreamWithHandler(
                inputStream, outputStream,
                (percent) -> {
                    if (handler != null) {
                        // The handler's return value decides whether the copy goes on; a null
                        // handler lets it run to the end.
                        return handler.callingMethodInProgress(percent, message);
                    }
                    return true;
                }, size, bufferSize
        );
    }


    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }


    public static Object[] extendParams(Object[] params, Object next) {
        // Returns a new array one longer with next at the end, e.g. [a, b] becomes [a, b, next];
        // the input array is left unchanged.
        Object[] newParams = new Object[params.length + 1];
        System.arraycopy(params, 0, newParams, 0, params.length);
        newParams[params.length] = next;
        return newParams;
    }


    public static byte[] loadInputStreamToBytes(InputStream inputStream,
                                                int lengthOfBuffer
                                                ) throws IOException {

        // The result always has lengthOfBuffer bytes; if the stream ends earlier, the tail stays
        // zero and nothing shows how many bytes were real.
        byte[] data = new byte[lengthOfBuffer];
        int bytesRead;
        int offset = 0;

        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, lengthOfBuffer);
        // Stop once the buffer is full, a zero-length read would never return -1
        while (offset < lengthOfBuffer && (bytesRead = bufferedInputStream.read(data, offset, lengthOfBuffer - offset)) != -1) {
            offset += bytesRead;
        }

        // Closing the buffered wrapper also closes the caller's stream.
        bufferedInputStream.close();
        return data;

    }


    public static byte[] serializeObjectToByteArray(Object object) throws IOException {

        ByteArrayOutputStream byteArrayOutputStream  = new ByteArrayOutputStream();

        //Serialize the object into the byte array stream
        ObjectOutputStream objStream = new ObjectOutputStream(byteArrayOutputStream);
        objStream.writeObject(object);
        // Closing flushes the ObjectOutputStream's internal buffer; reading the array before that
        // could miss the trailing bytes.
        objStream.close();

        //Byte array representation of the object
        return byteArrayOutputStream.toByteArray();

    }


    public static Object deserializeByteArrayToObject(byte[] bytes) throws IOException, ClassNotFoundException {

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);

        // Classes are resolved with the default resolution, with no loader given.
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);

        return objectInputStream.readObject();

    }


    public static Object deserializeInputStreamToObject(InputStream inputStream) throws IOException, ClassNotFoundException {

        ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);

        Object o = objectInputStream.readObject();

        // The caller's stream is closed only after a successful read; if readObject throws, it
        // stays open.
        inputStream.close();

        return o;

    }


    /**
     * Reads an incoming request, or the method params of one, through REQUEST_FILTER, then closes the stream.
     * The classes are resolved through the class loader (the default resolution when it is null).
     */
    public static Object deserializeRequestInputStreamToObject(InputStream inputStream, ClassLoader classLoader) throws IOException, ClassNotFoundException {

        ObjectInputStream objectInputStream = new ObjectInputStreamWithClassLoader(inputStream, classLoader);
        // The filter has to be set before the first readObject, since ObjectInputStream refuses a
        // filter change once reading has begun.
        objectInputStream.setObjectInputFilter(REQUEST_FILTER);

        Object o = objectInputStream.readObject();

        // As above, the stream is closed only when the read succeeds.
        inputStream.close();

        return o;

    }

}
