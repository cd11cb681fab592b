package com.sysazo.config.jgate.comm.middlelevel.response;

import com.sysazo.config.jgate.util.GateUtils;

import java.io.IOException;
import java.io.Serializable;

/**
 * An object serialized to bytes on the server, so that the client can deserialize it
 * with the class loader of its proxy.
 */
public class ReturnedObjectAsByteArray implements Serializable {

    private byte[] bytes;

    public ReturnedObjectAsByteArray(Object object) throws IOException {
        // Serialized once, at construction; later changes to the object are not reflected in the
        // bytes.
        bytes = GateUtils.serializeObjectToByteArray(object);
    }

    public byte[] getBytes() {
        return bytes;
    }

}
