/*
 * Holds one value with the time it was last set, and reports it stale once that time is older than
 * a timeout that can be changed. created starts at 0, so a new instance counts as expired until
 * set is called, and expireCache forces that state again. get still returns a stale value, so
 * callers check isExpired themselves.
 */
package com.sysazo.config.utils;

import java.util.concurrent.atomic.AtomicLong;

public class Cached<T> {

    private final AtomicLong timeout;
    private long created = 0;
    private T data;

    public Cached(long timeoutInMs) {
        this(timeoutInMs, null);
    }

    public Cached(long timeoutInMs, T initial) {
        this.timeout = new AtomicLong(timeoutInMs);
        this.data = initial;
    }

    public boolean isExpired() {
        synchronized (this) {
            return created < System.currentTimeMillis() - timeout.get();
        }
    }

    public void expireCache() {
        synchronized (this) {
            created = 0;
        }
    }

    public void set(T data) {
        synchronized (this) {
            created = System.currentTimeMillis();
            this.data = data;
        }
    }

    public void setTimeout(long newTimeout) {
        this.timeout.set(newTimeout);
    }

    public T get() {
        synchronized (this) {
            return data;
        }
    }
}
