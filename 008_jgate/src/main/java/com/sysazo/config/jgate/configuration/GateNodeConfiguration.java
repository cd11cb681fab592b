package com.sysazo.config.jgate.configuration;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Values live in a map keyed by the string constants below. Unset keys fall back to the default
 * the caller supplies.
 */
public class GateNodeConfiguration implements Serializable {

    /**
     * size of the buffer to write bytes from server node
     */
    public static final String HTTP_SENDER_BUFFER_SIZE="HTTP_SENDER_BUFFER_SIZE";

    /**
     * size of the buffer to read bytes in client node
     */
    public static final String HTTP_RECEIVER_BUFFER_SIZE="HTTP_RECEIVER_BUFFER_SIZE";

    /**
     * size of the buffer used by the streams repository.
     * <p>
     * Stream will be split to chunk of bytes with such size during sending
     */
    public static final String STREAMS_REPOSITORY_BUFFER_SIZE="STREAMS_REPOSITORY_BUFFER_SIZE";

    /**
     * Milliseconds thread sleeping during polling progress changes.
     */
    public static final String GATE_SENDER_PROGRESS_THREAD_SLEEP="GATE_SENDER_PROGRESS_THREAD_SLEEP";

    /**
     * size of the buffer used for stream params
     */
    public static final String STREAM_PARAMS_BUFFER_SIZE="STREAM_PARAMS_BUFFER_SIZE";

    /**
     * Milliseconds thread sleeping during polling cancellation during client calling (long interval)
     */
    public static final String CLIENT_CHECK_SLEEP_LONG="CLIENT_CHECK_SLEEP_LONG";

    /**
     * Milliseconds thread sleeping during polling cancellation during client calling (short interval)
     */
    public static final String CLIENT_CHECK_SLEEP_SHORT="CLIENT_CHECK_SLEEP_SHORT";

    /**
     * Milliseconds time after which client calling is counted as finished with exception.
     */
    public static final String CLIENT_CALLING_TIMEOUT="CLIENT_CALLING_TIMEOUT";

    /**
     * Milliseconds time waited between client calling timeout checks
     */
    public static final String CLIENT_CALLING_TIMEOUT_CHECK_SLEEP="CLIENT_CALLING_TIMEOUT_CHECK_SLEEP";

    /**
     * chunk size for the gate output stream
     */
    public static final String GATE_OUTPUT_STREAM_CHUNK_SIZE="GATE_OUTPUT_STREAM_CHUNK_SIZE";

    /**
     * Milliseconds thread sleep time of the client repository thread
     */
    public static final String CLIENT_REPOSITORY_THREAD_SLEEP="CLIENT_REPOSITORY_THREAD_SLEEP";

    /**
     * Milliseconds timeout of client node which not polls server node during certain time.
     *
     * In case of no connection stability between nodes - this time may be set higher. Otherwise commands sent
     * to client would be lost
     */
    public static final String CLIENT_REPOSITORY_TIMEOUT="CLIENT_REPOSITORY_TIMEOUT";

    /**
     * Disables client calling
     */
    public static final String DISABLE_CLIENT_CALLING="DISABLE_CLIENT_CALLING";

    /**
     * Use this option if there is a reason not to use daemon threads in client calling
     */
    public static final String NO_DAEMON_CLIENT_CALLING="NO_DAEMON_CLIENT_CALLING";

    /**
     * Using this one connection staying without closing
     */
    public static final String CLIENT_DUMMY_REQUEST_PERIOD="CLIENT_DUMMY_REQUEST_PERIOD";

    /**
     * SSL verification of hostname can be skipped, for example when https connection is opened with localhost
     *
     * Skipping it is not safe
     */
    public static final String SKIP_SSL_HOSTNAME_CHECK="SKIP_SSL_HOSTNAME_CHECK";

    /**
     * Only addInt writes here, so getInt can cast every stored value to Integer.
     */
    private Map<String,Object> params = new HashMap<>();

    /**
     * Starts empty rather than null, but setHeaders may replace it with null or with a map the
     * caller still changes.
     */
    private Map<String,String> headers = new HashMap<>();

    /**
     * Replaces any earlier value for the same key. The remove before put has no extra effect,
     * because put overwrites anyway.
     */
    public void addInt(String param,int value)
    {
        if(params.containsKey(param))
        params.remove(param);
        params.put(param, Integer.valueOf(value));
    }

    /**
     * Returns defaultValue only when the key is absent. For example, with no buffer size added,
     * getInt(HTTP_SENDER_BUFFER_SIZE, 4096) returns 4096. A non-Integer value under the key would
     * throw ClassCastException.
     */
    public int getInt(String param,int defaultValue)
    {
        if(params.containsKey(param))
            return ((Integer)params.get(param)).intValue();
        return defaultValue;
    }

    /**
     * Keeps the given map itself, so later changes by the caller show through getHeaders.
     */
    public void setHeaders(Map<String,String> headers)
    {
        this.headers=headers;
    }

    /**
     * Returns the live map, not a copy. Edits made by the caller change this configuration.
     */
    public Map<String,String> getHeaders()
    {
        return headers;
    }



}
