/*
 * Drains a stream line by line inside run, so it can be handed to a thread or an executor; the
 * stream is closed when reading ends or fails.
 */
package com.sysazo.config.utils.streams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.function.Consumer;

/**
 * Reads a stream to its end and hands each line, without its line break, to the consumer.
 */
public class StreamGobbler implements Runnable {
    private final InputStream inputStream;
    private final Consumer<String> consumer;

    public StreamGobbler(InputStream inputStream, Consumer<String> consumer) {
        this.inputStream = inputStream;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        // Decodes with the platform default charset, because no charset is given to
        // InputStreamReader.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                consumer.accept(line);
            }
        } catch (IOException e) {
            // run cannot throw checked exceptions, so a read error is rethrown unchecked and ends
            // the task.
            throw new UncheckedIOException(e);
        }
    }
}
