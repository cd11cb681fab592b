// Stand-in for the engine program (main class com.sysazo.medicalflow.MedicalBoxManager), which is
// not in this repository. It serves the control URLs that LocalEngineRun calls and writes its
// console the way ConsoleReader reads it; it runs no medical flow at all.
package com.sysazo.medicalflow;

import com.sysazo.config.console.DefaultConsoleWriter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Arguments: root, persistent root, engine id, then either an engine command (cssClient ..., db ...)
 * that is only acknowledged, or program arguments, which are ignored. Serves on localhost at the
 * port of root/engine.xml (default 9999, as EngineGround reads it):
 * /isStarted, /getProgress, /stop, /externalLoggerReset and /handleStepRequest/&lt;boxId&gt; (echoes
 * the request bytes). The console goes to root/console1.out and console2.out through
 * DefaultConsoleWriter. It walks through a few start phases within about a second. Scenario steps
 * reach /handleStepRequest through the inherited static worldsBindingRunStep (WorldsBindingSteps).
 */
public class MedicalBoxManager extends WorldsBindingSteps {

    private static final List<String> COMMANDS = Arrays.asList("cssClient", "db");
    private static final String[][] PHASES = {
            {"Loading", "10"}, {"LoadStorage", "30"}, {"Initializing", "60"}, {"FirstRun", "90"}};

    private static volatile String progress = "unknown";
    private static volatile boolean started;

    public static void main(String[] args) throws Exception {
        File root = new File(args[0]);
        String engineId = args[2];

        if (args.length > 3 && COMMANDS.contains(args[3])) {
            String command = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
            new DefaultConsoleWriter(root, "console", true).message("Engine command '" + command + "' done", "info");
            System.out.println("Engine command '" + command + "' done");
            return;
        }

        DefaultConsoleWriter console = new DefaultConsoleWriter(root, "console");
        int port = readPort(new File(root, "engine.xml"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/isStarted", exchange -> reply(exchange, String.valueOf(started)));
        server.createContext("/getProgress", exchange -> reply(exchange, progress));
        server.createContext("/externalLoggerReset", exchange -> {
            console.message("Logger reset", "info");
            reply(exchange, "Logger reset");
        });
        server.createContext("/handleStepRequest/", exchange -> {
            String boxId = exchange.getRequestURI().getPath().substring("/handleStepRequest/".length());
            byte[] request = exchange.getRequestBody().readAllBytes();
            console.message("Step request for box " + boxId + " (" + request.length + " bytes)", "info");
            reply(exchange, request);
        });
        server.createContext("/stop", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            console.message("Stop requested" + (body.isEmpty() ? "" : " by " + body.replaceAll("\\s+", " ")), "info");
            reply(exchange, "ok");
            new Thread(() -> {
                server.stop(0);
                console.message("Engine " + engineId + " stopped", "info");
                System.exit(0);
            }).start();
        });
        server.start();

        console.message("Engine " + engineId + " starting on port " + port + ", root " + root.getAbsolutePath(), "info");
        for (String[] phase : PHASES) {
            progress = phase[0] + "###" + phase[1] + "###" + phase[0];
            console.message(phase[0], "info");
            Thread.sleep(200);
        }
        progress = "Started###100###Engine started";
        started = true;
        console.message("Engine " + engineId + " started", "info");
    }

    private static int readPort(File engineXml) {
        try {
            String port = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(engineXml)
                    .getDocumentElement().getAttribute("port");
            return port.isEmpty() ? 9999 : Integer.parseInt(port.trim());
        } catch (Exception e) {
            return 9999;
        }
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        reply(exchange, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
