/*
 * Keeps the set of connected clients, each with its servant, gate id and last access time, and
 * tells an optional handler when clients join or leave. addItem registers a client, and the first
 * client that uses expiration starts the background thread that calls checkExpiration.
 * updateLastAccess refreshes a client's time so that it survives those sweeps. toNodeProxies turns
 * every stored client into a proxy, which is built lazily and cached on the item. Writers and
 * toNodeProxies lock the repository, while the id lookup reads the list without the lock.
 */
package com.sysazo.config.jgate.repositories.clients;

import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.node.GateNodeProxyServant;
import com.sysazo.config.jgate.proxy.DirectGateNodeProxy;
import com.sysazo.config.jgate.proxy.GateNodeProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClientsRepository {

    /**
     * Copy-on-write, so the unlocked lookups can iterate while another thread adds or removes
     * clients, at the cost of copying the array on each write.
     */
    private List<ClientsRepositoryItem> items = new CopyOnWriteArrayList<ClientsRepositoryItem>();

    private GateNodeConfiguration configuration;

    private ClientsRepositoryThread repositoryThread;

    private ClientsRepositoryHandler handler;

    public ClientsRepository (GateNodeConfiguration configuration) {
        this.configuration = configuration;
        repositoryThread = new ClientsRepositoryThread(this, configuration);
        // Daemon so the expiration thread never keeps the JVM alive; it is created here and
        // started by the first client that uses expiration.
        repositoryThread.setDaemon(true);
    }

    /**
     * Unsynchronized, so a poll is not held while toNodeProxies waits for that client; the list is
     * copy-on-write, so it can be read while clients are added or removed. Returns false for an
     * unknown id.
     */
    public boolean updateLastAccess(String id) {
        ClientsRepositoryItem item = getItemWithId(id);
        if (item != null) {
            item.setLastAccess(System.currentTimeMillis());
            return true;
        }
        return false;
    }

    public synchronized void checkExpiration() {

        // This value is looked up on every sweep rather than cached. It is the idle time in
        // milliseconds after which an expiring client is dropped.
        int timeout = configuration.getInt("CLIENT_REPOSITORY_TIMEOUT", 5000);

        // With the 5000 ms default, an item last accessed at t=1000 survives a sweep at t=6000,
        // because 5000 is not greater than 5000, and is removed at t=6001. Items without
        // expiration are never removed here.
        for (int i = items.size() - 1; i >= 0; --i) {
            ClientsRepositoryItem item = items.get(i);
            if (item.isUseExpiration()) {
                if ((System.currentTimeMillis() - item.getLastAccess()) > timeout) {
                    items.remove(item);
                    if (handler != null) {
                        handler.clientDisconnected(item.getId());
                    }
                }
            }
        }

    }

    public synchronized void addItem(String id, String gateId, GateNodeProxyServant servant, boolean useExpiration) {
        ClientsRepositoryItem clientsRepositoryItem = new ClientsRepositoryItem();
        clientsRepositoryItem.setServant(servant);
        clientsRepositoryItem.setId(id);
        clientsRepositoryItem.setGateId(gateId);
        clientsRepositoryItem.setUseExpiration(useExpiration);
        clientsRepositoryItem.setLastAccess(System.currentTimeMillis());
        if (handler != null) {
            handler.clientConnected(id);
        }
        items.add(clientsRepositoryItem);
        // A thread can only be started once. The NEW check makes later expiring clients skip the
        // start, and clients without expiration never trigger it.
        if (useExpiration && repositoryThread.getState() == Thread.State.NEW) {
            repositoryThread.start();
        }
    }

    public synchronized List<GateNodeProxy> toNodeProxies(String myGateNodeId) throws Exception {
        List<GateNodeProxy> proxies = new ArrayList<GateNodeProxy>();
        for (ClientsRepositoryItem item : items) {
            // The proxy is built on the first call and cached on the item, so repeated calls
            // return the same proxy objects for clients that are still present.
            if (item.getGateNodeProxy() == null) {
                GateNodeProxy gateNodeProxy = new DirectGateNodeProxy(item.getServant(), configuration, item.getGateId(), "");
                item.setGateNodeProxy(gateNodeProxy);
            }
            proxies.add(item.getGateNodeProxy());
        }
        return proxies;
    }

    public synchronized ClientsRepositoryItem getItem(String id) {
        return getItemWithId(id);
    }

    public ClientsRepositoryItem getItemWithId(String id) {
        for (ClientsRepositoryItem item : items) {
            if (item.getId() == null) return null;
            if (item.getId().equals(id)) return item;
        }
        return null;
    }

    /**
     * Only the first matching item is removed, and the handler is notified once. An unknown id
     * changes nothing and sends no notification.
     */
    public synchronized void removeItem(String id) {
        for (ClientsRepositoryItem item : items) {
            if (item.getId().equals(id)) {
                items.remove(item);
                if (handler != null) {
                    handler.clientDisconnected(id);
                }
                return;
            }
        }
    }

    public ClientsRepositoryHandler getHandler() {
        return handler;
    }

    public void setHandler(ClientsRepositoryHandler handler) {
        this.handler = handler;
    }

}
