package com.sysazo.config.jgate.repositories.streams;

import java.io.Serializable;

/**
 * Sent back in place of a stream returned by a service; the stream itself stays in the
 * server's {@link StreamsRepository} under the id.
 */
public class StreamInfoFromServer implements Serializable {

    public enum TypeOfStream {
        INPUT_STREAM, OUTPUT_STREAM
    }


    private String id;


    private long size;


    /**
     * Whether the stream kept under the id is read from or written to.
     */
    private TypeOfStream type;


    public void setId(String id) {
        this.id = id;
    }


    public void setSize(long size) {
        this.size = size;
    }


    public void setType(TypeOfStream type) {
        this.type = type;
    }


}
