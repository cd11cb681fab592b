package com.sysazo.config.jgate.repositories.clients;

/**
 * Clients Repository Handler
 */
public interface ClientsRepositoryHandler {

    /**
     * Notify about a new client connection
     * @param clientId Client id
     */
    void clientConnected(String clientId);

    /**
     * Notify about a client disconnection
     * @param clientId Client id
     */
    void clientDisconnected(String clientId);

}
