/*
 * Checks that RuntimeUtils.runCmd returns only after its ProcessOutHandler has received every
 * output line. seq prints 200 lines, and the handler is slowed by 1 ms per line. If runCmd
 * returned as soon as the process exited, the count could fall short of 200.
 */
package com.sysazo.config.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class RuntimeUtilsTest {

    @Test
    void runCmdReturnsAfterTheHandlerGotAllOutput() throws Exception {
        AtomicInteger lines = new AtomicInteger();
        // The two nulls are passed for runCmd's second and third parameters.
        int exit = RuntimeUtils.runCmd(new String[] {"seq", "1", "200"}, null, null, new ProcessOutHandler() {
            @Override
            public void writeOut(String line) {
                try {
                    // A handler that takes its time per line, as one passing lines on does.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                lines.incrementAndGet();
            }

            @Override
            public void writeErr(String line) {
            }
        });

        assertEquals(0, exit);
        // All 200 lines from seq 1 200 must have been counted by the time runCmd has returned.
        assertEquals(200, lines.get());
    }
}
