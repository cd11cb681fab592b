// Replacement for the deployments auditor server, which cannot be had here. It accepts the HTTP
// POSTs that com.sysazo.config.auditor.DeploymentsAuditorClientImpl sends and keeps them, in
// memory and, when a folder is given, one file per event.
package com.sysazo.config.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage: AuditorServer &lt;port&gt; [dir]. Every POST (any path) answers 200 and is kept with its
 * X-Auditor-Token header; with a dir, event-&lt;n&gt;.xml holds the body. Port 0 picks a free port.
 */
public class AuditorServer {

    /**
     * One received POST.
     */
    public static class Event {
        public final String path;
        public final String token;
        public final String contentType;
        public final String body;

        Event(String path, String token, String contentType, String body) {
            this.path = path;
            this.token = token;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final File dir;
    private final List<Event> events = new ArrayList<>();

    public AuditorServer(int port, File dir) throws IOException {
        this.dir = dir;
        if (dir != null) {
            dir.mkdirs();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            keep(new Event(exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("X-Auditor-Token"),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
    }

    private synchronized void keep(Event event) throws IOException {
        events.add(event);
        if (dir != null) {
            Files.write(new File(dir, "event-" + events.size() + ".xml").toPath(), event.body.getBytes(StandardCharsets.UTF_8));
        }
        notifyAll();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    /**
     * Waits up to timeoutMillis until at least count events have arrived; returns what is there.
     */
    public synchronized List<Event> waitForEvents(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (events.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(events);
    }

    public static void main(String[] args) throws IOException {
        AuditorServer server = new AuditorServer(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
        server.start();
        System.out.println("Auditor replacement listening on http://127.0.0.1:" + server.getPort() + "/");
    }
}
