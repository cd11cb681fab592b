/*
 * Runs forever as the repository's sweeper: it sleeps for a configured interval and then asks
 * ClientsRepository to drop clients whose last access is too old.
 */
package com.sysazo.config.jgate.repositories.clients;

import com.sysazo.config.jgate.configuration.GateNodeConfiguration;

public class ClientsRepositoryThread extends Thread {

    private ClientsRepository clientsRepository;
    private GateNodeConfiguration configuration;

    public ClientsRepositoryThread(ClientsRepository clientsRepository, GateNodeConfiguration configuration) {
        this.clientsRepository = clientsRepository;
        this.configuration = configuration;
        setName("Gate: clients repository thread");
    }

    @Override
    public void run() {
        while (true) {
            try {
                // The interval is re-read on each pass and defaults to 1000 ms. With the default
                // 5000 ms timeout, a client is dropped roughly 5 to 6 seconds after its last
                // access.
                int sleepMillis = configuration.getInt("CLIENT_REPOSITORY_THREAD_SLEEP", 1000);
                Thread.sleep(sleepMillis);
                clientsRepository.checkExpiration();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
