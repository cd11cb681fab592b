/*
 * Runs the team repository server as a child JVM for tests and hands out clients bound to it.
 * start empties the item table, copies the sample config into the test folder with a free port in
 * place of 7575, and launches the server. startServer and stopServer can then restart it on the
 * same folder, port and log file. server.out is appended to across restarts, so each start only
 * watches what follows the previous end of the log. The static helpers pick records by name and
 * check refusals.
 */
package com.sysazo.config.teamrepository;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.core.repositories.TeamConfigRepository;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The team repository server started as the README says
 * ({@code java -cp ... com.sysazo.config.teamrepository.TeamRepositoryServer <config.xml>}) in a child
 * JVM, from a folder of its own, with the sample config (only the gate port changed), on the MariaDB
 * database that .ci/mariadb.sh prepares. Tests are skipped when that database does not answer.
 */
final class TeamRepositoryFixture implements AutoCloseable {
    /**
     * MariaDB on the local default port; connectTimeout makes an absent server fail within three
     * seconds, which resetDatabase turns into a skip.
     */
    static final String DB_URL = "jdbc:mariadb://127.0.0.1:3306/PUBLIC?connectTimeout=3000";
    static final String DB_USER = "teamrepository";
    static final String DB_PASSWORD = "teamrepository";
    /**
     * Resolved against the test JVM's working directory.
     */
    static final String SAMPLE_CONFIG = "015_teamrepository/config/teamrepository.xml";

    final File dir;
    final int port;
    final File out;
    /**
     * The current server process, replaced by each startServer.
     */
    Process server;

    private TeamRepositoryFixture(File dir, int port) {
        this.dir = dir;
        this.port = port;
        this.out = new File(dir, "server.out");
    }

    /** Skips the test when the database is not there; otherwise empties the item table. */
    static void resetDatabase() {
        // Any failure here, such as an unreachable database or a missing table, becomes a failed
        // assumption, so the test is skipped rather than failed.
        try (Connection connection = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD);
             Statement statement = connection.createStatement()) {
            statement.executeUpdate("DELETE FROM ConfigItemRecord");
        } catch (Exception e) {
            assumeTrue(false, "team repository database not reachable on 127.0.0.1:3306 (run .ci/mariadb.sh): " + e);
        }
    }

    /** Empty database, then the server on the sample config in dir. */
    static TeamRepositoryFixture start(Path dir) throws Exception {
        resetDatabase();
        // freePort releases its port before returning, so the server can bind it.
        TeamRepositoryFixture fixture = new TeamRepositoryFixture(dir.toFile(), freePort());
        String config = Files.readString(Path.of(SAMPLE_CONFIG));
        // The sample must contain this attribute, or the replace below would leave the port
        // unchanged.
        assertTrue(config.contains("port=\"7575\""), config);
        Files.writeString(fixture.configFile().toPath(), config.replace("port=\"7575\"", "port=\"" + fixture.port + "\""));
        fixture.startServer();
        return fixture;
    }

    File configFile() {
        return new File(dir, "teamrepository.xml");
    }

    void startServer() throws Exception {
        // The config is passed by file name only, which works because the process runs with dir as
        // its working directory.
        List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getAbsolutePath(),
                "-cp", System.getProperty("java.class.path"),
                "com.sysazo.config.teamrepository.TeamRepositoryServer", configFile().getName()));
        // Log length before this start: the search for the started line begins here, so a line
        // from an earlier start does not count.
        long from = out.length();
        server = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(out)).start();
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            // Polls every 200 ms for up to 60 s, and fails at once with the log tail if the
            // process exits early.
            if (out.isFile() && Files.readString(out.toPath()).indexOf("Team repository 2.0 started", (int) from) >= 0) {
                return;
            }
            if (!server.isAlive()) {
                fail("server exited with " + server.exitValue() + ":\n" + tail());
            }
            Thread.sleep(200);
        }
        fail("server did not start:\n" + tail());
    }

    String url() {
        return "http://127.0.0.1:" + port;
    }

    TeamConfigRepository connect(String user, String password) throws Exception {
        return new TeamConfigRepository(url(), user, password);
    }

    String tail() throws IOException {
        String text = Files.readString(out.toPath());
        // The last 4000 characters, or the whole log when it is shorter.
        return text.substring(Math.max(0, text.length() - 4000));
    }

    void stopServer() throws InterruptedException {
        // Does nothing when the server was never started or has already exited, so close also
        // works after a failed start.
        if (server != null && server.isAlive()) {
            // Asks the process to end, and forces it if it has not exited after 20 s.
            server.destroy();
            if (!server.waitFor(20, TimeUnit.SECONDS)) {
                server.destroyForcibly();
                server.waitFor(20, TimeUnit.SECONDS);
            }
        }
    }

    @Override
    public void close() throws Exception {
        stopServer();
    }

    /**
     * Returns null when no item has that name, which callers use to assert that an item is absent.
     */
    static ConfigItemRecord named(List<ConfigItemRecord> items, String name) {
        for (ConfigItemRecord item : items) {
            if (name.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    static List<String> names(List<ConfigItemRecord> items) {
        List<String> names = new ArrayList<>();
        for (ConfigItemRecord item : items) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * A refusal is recognised only by Access Denied in the exception's string form.
     */
    static void assertRefused(Exception e) {
        assertTrue(String.valueOf(e).contains("Access Denied"), String.valueOf(e));
    }

    static int freePort() throws IOException {
        // Port 0 lets the OS choose a free port, and the socket is closed again before the method
        // returns.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
