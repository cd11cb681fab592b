package com.sysazo.config.api.system;

import com.sysazo.config.settings.SettingsProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds running engine processes using jps.<br/>
 * The jps output is cached for a short time before it is reloaded.
 */
public class JpsManager {

    /**
     * Cached jps output is reused for 1000 ms.
     */
    private static final long DATA_TTL = 1_000L;
    /**
     * The value is used as milliseconds, so the jps wait is 5 seconds despite the name.
     */
    private static final long TIMEOUT_SECONDS = 5_000L;

    private static final Logger logger = LoggerFactory.getLogger(JpsManager.class);

    private static final String ENGINE_CLASSNAME = "com.sysazo.medicalflow.MedicalBoxManager";

    private static boolean initialized = false;
    private static SettingsProvider provider = new SettingsProvider();

    private static Map<String, String> javaProcessArguments;
    private static long lastLoad = 0;

    private static ExecutorService threadPool;

    /**
     * Only the first call takes effect; later calls ignore their provider. This must run before
     * findEnginePid, because threadPool stays null until it does.
     */
    public static void init(SettingsProvider settingsProvider) {
        synchronized (JpsManager.class) {
            if (initialized) {
                return;
            }

            initialized = true;
            provider = settingsProvider;
            threadPool = Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "JpsTask-" + System.currentTimeMillis());
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    /**
     * Finds engine pid by id.
     * @param engineId must not be null.
     * @return null if pid was not found, or pid.
     * @throws IOException if jps can't be started or its output can't be read.
     * @throws InterruptedException if interrupted while waiting for jps output.
     */
    public static String findEnginePid(String engineId) throws IOException, InterruptedException {
        // Returns null if no successful load has happened yet, since the map is still null.
        Map<String, String> data;

        synchronized (JpsManager.class) {
            data = getJavaProcessArguments();
        }

        if (data == null) {
            return null;
        }

        for (Map.Entry<String, String> entry : data.entrySet()) {
            // The id must be one whole argument, so an id inside another engine's id or path
            // does not match.
            if (Arrays.asList(entry.getValue().split(" ")).contains(engineId)) {
                return entry.getKey();
            }
        }

        return null;
    }

    private static Map<String, String> getJavaProcessArguments() throws IOException, InterruptedException {
        // Must be called while holding the class lock. It reloads only when the last successful
        // load is older than DATA_TTL.
        if ((System.currentTimeMillis() - DATA_TTL) > lastLoad) {
            loadData();
        } else {
            logger.trace("Data loaded from cache.");
        }

        return javaProcessArguments;
    }

    private static void loadData() throws IOException, InterruptedException {
        String jpsCmd = provider.getSettings().getJavaPath();
        if (!jpsCmd.isEmpty() && !jpsCmd.endsWith("/") && !jpsCmd.endsWith("\\")) {
            jpsCmd = jpsCmd + File.separator;
        }
        jpsCmd = jpsCmd + "jps";

        ProcessBuilder builder = new ProcessBuilder();
        Process p = builder.command(jpsCmd, "-lm").start();

        try {
            FutureTask<Map<String, String>> task = new FutureTask<>(() -> parseJps(p));
            threadPool.submit(task);

            // On timeout or failure, the map and lastLoad keep their old values, so stale data is
            // returned and jps is retried on the next call.
            javaProcessArguments = task.get(TIMEOUT_SECONDS, TimeUnit.MILLISECONDS);
            lastLoad = System.currentTimeMillis();
        } catch (ExecutionException | TimeoutException e) {
            logger.warn("Timeout reading jps");
            if (p.isAlive()) {
                p.destroyForcibly();
            }
        }
    }

    private static Map<String, String> parseJps(Process process) throws IOException {
        long start = System.currentTimeMillis();
        Map<String, String> localProcessArguments = new HashMap<>();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.contains(ENGINE_CLASSNAME)) {
                    continue;
                }

                // jps -lm output is "pid mainclass args". A matching line with no arguments has
                // fewer than three parts, which throws ArrayIndexOutOfBoundsException.
                String[] parts = line.trim().split(" ", 3);

                String lvmid = parts[0].trim();
                String args = parts[2].trim();

                logger.trace("Found '" + lvmid + "' -> '" + args + "', time " + new Date());
                localProcessArguments.put(lvmid, args);
            }
        }

        logger.trace("jps processed in " + (System.currentTimeMillis() - start) + " ms.");
        return localProcessArguments;
    }

}
