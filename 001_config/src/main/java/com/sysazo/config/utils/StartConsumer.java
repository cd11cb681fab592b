/*
 * Exposes the launched Process to callers: commons-exec passes the new process to this watchdog's
 * start, which hands it to each registered consumer.
 */
package com.sysazo.config.utils;

import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.exec.ExecuteWatchdog;

public class StartConsumer extends ExecuteWatchdog {

    private final List<Consumer<Process>> startConsumers;

    public StartConsumer(List<Consumer<Process>> startConsumers) {
        // -1 is the commons-exec value for no timeout, so this watchdog never kills the process.
        super(-1);
        this.startConsumers = startConsumers;
    }

    @Override
    public synchronized void start(Process processToMonitor) {
        super.start(processToMonitor);
        for (Consumer<Process> startConsumer : startConsumers) {
            startConsumer.accept(processToMonitor);
        }
    }
}
