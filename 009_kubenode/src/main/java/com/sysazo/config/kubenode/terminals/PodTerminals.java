/*
 * Keeps a registry of live PodTerminal sessions keyed by random UUID strings and expires idle
 * ones. Every map access goes through a synchronized method, including the background loop started
 * in the constructor that calls removeOld every 10 seconds. Callers create a session with
 * newTerminal and pass the returned id to read, write and close.
 */
package com.sysazo.config.kubenode.terminals;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PodTerminals {

    private Map<String, PodTerminal> outs = new HashMap<>();

    public PodTerminals() {
        Thread t = new Thread(() -> {
            try {
                // The loop ends only if removeOld or sleep throws, which rethrows as a
                // RuntimeException and ends the sweeper thread.
                while (true) {
                    removeOld();
                    Thread.sleep(10000);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
    }

    public synchronized String newTerminal(String namespace, String pod) throws Exception {
        String id = UUID.randomUUID().toString();
        // If the PodTerminal constructor throws, nothing is stored and no id is returned.
        outs.put(id, new PodTerminal(namespace, pod));
        return id;
    }

    /**
     * A session expires when its last write is over 300000 ms old; one last written at t=0 goes at
     * the first sweep after t=300000.
     */
    public synchronized void removeOld() throws Exception {
        long now = new Date().getTime();
        Set<String> toRemove = new HashSet<>();
        for (Map.Entry<String, PodTerminal> entry : outs.entrySet()) {
            if (entry.getValue().getLastAccess().getTime() < now - 5 * 60 * 1000) {
                toRemove.add(entry.getKey());
            }
        }
        // Keys are collected first because removing from the map while iterating entrySet would
        // throw ConcurrentModificationException.
        for (String s : toRemove) {
            outs.get(s).close();
            outs.remove(s);
        }
    }

    /**
     * An unknown or expired id makes get return null, so read and write then throw
     * NullPointerException.
     */
    public synchronized byte[] read(String uuid) throws Exception {
        return outs.get(uuid).read();
    }

    public synchronized void write(String uuid, byte[] bytes) throws Exception {
        outs.get(uuid).write(bytes);
    }

    public synchronized void close(String uuid) throws Exception {
        // Closing an unknown id is a no-op.
        if (outs.get(uuid) != null) {
            outs.get(uuid).close();
        }
        outs.remove(uuid);
    }
}
