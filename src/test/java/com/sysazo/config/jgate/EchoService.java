/*
 * Test service whose @GateMethod methods cover plain results, a thrown exception, progress with
 * cancel, and streams in both directions. The public fields let a test read on the serving side
 * what count and upload did.
 */
package com.sysazo.config.jgate;

import com.sysazo.config.jgate.annotations.GateMethod;
import com.sysazo.config.jgate.annotations.HandleProgress;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test service served over the gate; EchoServiceProxy is its proxy, generated from it by ProxyGenerator.
 */
public class EchoService {

    /**
     * The prefix for hello, Hello by default; with Hi from A, as the greeting, hello("C") gives Hi
     * from A, C.
     */
    private final String greeting;

    public EchoService() {
        this("Hello");
    }

    public EchoService(String greeting) {
        this.greeting = greeting;
    }

    /** What the last upload received. */
    public volatile byte[] uploaded;

    /** Percentages the last progress call reported before it ended. */
    public final List<Integer> reported = new ArrayList<>();

    /** True when the last progress call was stopped by a cancel. */
    public volatile boolean cancelled;

    /** True when the last progress call has ended. */
    public volatile boolean ended;

    @GateMethod
    public String hello(String name) throws Exception {
        return greeting + " " + name;
    }

    @GateMethod
    public int add(int a, int b) throws Exception {
        return a + b;
    }

    @GateMethod
    public String fail(String message) throws Exception {
        throw new IllegalStateException(message);
    }

    /**
     * Sleeps 100 ms per step and reports i * 100 / steps, so 3 steps report 33, 66 and 100. A
     * false from the handler stops at that step without recording its percentage and returns
     * cancelled. Zero or negative steps return counted with that number at once.
     */
    @GateMethod
    @HandleProgress
    public String count(int steps, ServiceCallMethodHandler handler) throws Exception {
        cancelled = false;
        ended = false;
        try {
            for (int i = 1; i <= steps; i++) {
                Thread.sleep(100);
                if (!handler.callingMethodInProgress(i * 100 / steps, "step " + i)) {
                    cancelled = true;
                    return "cancelled";
                }
                // reported is a plain list, so additions happen under its own lock, and readers
                // should lock it too.
                synchronized (reported) {
                    reported.add(i * 100 / steps);
                }
            }
            return "counted " + steps;
        } finally {
            // Set in finally, so ended turns true after a cancel, a normal end or an exception
            // such as an interrupted sleep.
            ended = true;
        }
    }

    @GateMethod
    public void upload(String name, SizedInputStream stream) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads at most getSize bytes, one at a time, and stops early if the stream ends; uploaded
        // then holds what arrived.
        for (long i = 0; i < stream.getSize(); i++) {
            int b = stream.read();
            if (b < 0) break;
            out.write(b);
        }
        uploaded = out.toByteArray();
    }

    @GateMethod
    public SizedInputStream download(int size) throws Exception {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Byte i is i * 7 cut to 8 bits; for example, i = 40 gives 280, stored as 24. A
            // negative size throws NegativeArraySizeException.
            data[i] = (byte) (i * 7);
        }
        return new SizedInputStream(data);
    }
}
