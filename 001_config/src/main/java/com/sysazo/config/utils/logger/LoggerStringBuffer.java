package com.sysazo.config.utils.logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the last maxSize items, dropping the oldest first. Iteration runs over a copy, so it
 * never sees later adds.
 */
public class LoggerStringBuffer<T> implements Iterable<T> {

    private final ArrayDeque<T> items = new ArrayDeque<>();
    private final List<LoggerEventListener> listeners = new CopyOnWriteArrayList<>();
    private int maxSize;

    public LoggerStringBuffer(int maxSize) {
        this.maxSize = maxSize;
    }

    public void add(T item) {
        synchronized (items) {
            items.addLast(item);
            trim();
        }
        // Listeners run outside the lock, so one that iterates the buffer does not run while add
        // holds it.
        for (LoggerEventListener listener : listeners) {
            listener.onEvent();
        }
    }

    public void addLoggerEventListener(LoggerEventListener listener) {
        listeners.add(listener);
    }

    public void setMaxSize(int maxSize) {
        synchronized (items) {
            this.maxSize = maxSize;
            trim();
        }
    }

    /**
     * The caller holds the items lock. A maxSize of zero or less keeps nothing.
     */
    private void trim() {
        while (items.size() > maxSize) {
            items.removeFirst();
        }
    }

    @Override
    public Iterator<T> iterator() {
        synchronized (items) {
            // Copied under the lock so that iteration never races with add or trim.
            return new ArrayList<>(items).iterator();
        }
    }
}
