package com.sysazo.config.jgate.comm.middlelevel.response;

import java.io.Serializable;

/**
 * Each response is marked with the interface. The node ask about the type of the response ({@link #getTypeOfResponse()}) and casts it
 * to the class marked by enum.
 *
 */
public interface GateResponse extends Serializable {

    /**
     * Each constant maps to one response class, and nodes switch on it before casting. A new
     * constant needs a matching class and handling on the reading side.
     */
    enum TypeOfResponse {

        /**
         * Response indicating that everything is ok
         */
        OK,

        /**
         * Response with any exception that happened on server side during the call or processing
         */
        EXCEPTION,

        /**
         * Response with the bytes ID. Such ID is used to fetch the bytes from the server node
         * (see {@link com.sysazo.config.jgate.configuration.GateNodeConfiguration}).
         */
        ID,

        /**
         * Response with the bytes ID and information about size of the bytes. Such ID is used to fetch the bytes if there is too much
         * bytes to send at once (see {@link com.sysazo.config.jgate.configuration.GateNodeConfiguration}).
         */
        ID_AND_SIZE,

        /**
         * Response with bytes itself.
         */
        BYTES,

        /**
         * Response indicating progress of client node calling
         */
        PROGRESS,

        /**
         * Response with returned object, for example returning method results
         */
        RETURNED_OBJECT,

        /**
         * Response with proxy infos
         */
        PROXY_INFOS,

        /**
         * Response with prepared requests for client callings
         */
        CLIENT_CALLINGS,

        /**
         * Response with inputstream in case of client calling
         */
        INPUT_STREAM
    }

    /**
     * Necessary for middlelevel
     * @return Type of response
     */
    TypeOfResponse getTypeOfResponse();
}
