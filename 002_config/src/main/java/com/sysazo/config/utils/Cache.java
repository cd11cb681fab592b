/*
 * Keeps key-value entries that expire ttl milliseconds after they were put, and purges old ones on
 * a background daemon thread started by the constructor. Each put stamps the entry with the
 * current time. get treats an entry as absent once it is ttl old, even before the sweeper has
 * removed it. Callers and the sweeper share the map and lock on it. The sweeper loops for the life
 * of the JVM, and as a daemon it does not keep the JVM running.
 */
package com.sysazo.config.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Cache<K, V> {

    private final Map<K, Item<V>> data = new HashMap<>();
    private final long ttl;
    private final long clearInterval;
    private final Thread clearThread;

    /**
     * Defaults clear interval to 5 seconds
     *
     * @param ttl in milliseconds
     */
    public Cache(long ttl, String clearThreadName) {
        this(ttl, 5000, clearThreadName);
    }

    public Cache(long ttl, long clearInterval, String clearThreadName) {
        this.ttl = ttl;
        this.clearInterval = clearInterval;
        clearThread = new Thread(this::clearThreadRun, clearThreadName);
        clearThread.setDaemon(true);
        clearThread.start();
    }

    public void put(K key, V value) {
        synchronized (data) {
            data.put(key, new Item<>(value));
        }
    }

    public void clear() {
        synchronized (data) {
            data.clear();
        }
    }

    public V get(K key) {
        final Item<V> item;
        synchronized (data) {
            item = data.get(key);
        }
        // Expired means created at or before now minus ttl: with ttl 1000, an entry put at 10000
        // is still returned at 10999 and gives null from 11000.
        if (item == null || item.created <= System.currentTimeMillis() - ttl) {
            return null;
        }
        return item.value;
    }

    private void clearThreadRun() {
        while (true) {
            long start = System.currentTimeMillis();
            synchronized (data) {
                long limit = System.currentTimeMillis() - ttl;
                Iterator<Map.Entry<K, Item<V>>> iterator = data.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<K, Item<V>> entry = iterator.next();
                    Item<V> item = entry.getValue();
                    if (item.created < limit) {
                        iterator.remove();
                    }
                }
            }
            long next = start + clearInterval;
            // The wait is measured from the start of the sweep, so sweeps begin about
            // clearInterval apart; a sweep slower than that leads to a zero sleep.
            long wait = next - System.currentTimeMillis();
            try {
                Thread.sleep(Math.max(wait, 0));
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static class Item<V> {
        public V value;
        public long created;

        public Item(V value) {
            this.value = value;
            created = System.currentTimeMillis();
        }
    }
}
