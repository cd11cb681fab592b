package com.sysazo.binding;

/**
 * Answers a worlds binding step request for one box; the engine calls it back with the request
 * bytes and gets the response bytes.
 */
public interface WorldsBindingStepRequestHandler {

    /**
     * The engine passes raw request bytes in and takes raw bytes back. Any failure is thrown back
     * to it.
     */
    byte[] handleStepRequest(String boxId, byte[] data) throws Exception;
}
