/*
 * Runs an EchoService behind a socket gate server on a free local port and drives it through one
 * client proxy in four scenarios. First, an asynchronous call and an asynchronous failure each
 * reach an AsyncHandler together with the call id the proxy returned. Next, a synchronous call
 * sends progress to a SyncMethodHandler. Then the same call goes through a
 * SyncProgressMethodHandler whose start and finish callbacks bracket the work. Last, a handler
 * answers false to cancel the service's method. The server's receivers are closed in finally, even
 * when an assertion fails.
 */
package com.sysazo.config.jgate;

import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.proxy.GateNodeProxy;
import com.sysazo.config.jgate.proxy.handlers.AsyncHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GateAsyncAndProgressTest {

    @Test
    void asyncCallAndProgressWithCancel() throws Exception {
        int port = GateTestSupport.freePort();
        EchoService service = new EchoService();
        // startServer registers the service under the empty id and waits until the port accepts
        // connections, so the client can connect at once.
        SocketGateNode server = GateTestSupport.startServer(null, port, service, null);
        try {
            SocketGateNode client = new SocketGateNode(new GateNodeConfiguration());
            GateNodeProxy node = client.connect(GateTestSupport.url(port));
            // The empty id names the service that startServer registered as the default instance.
            // The cast holds because EchoServiceProxy is the proxy class name given to
            // registerService.
            EchoServiceProxy proxy = (EchoServiceProxy) node.getProxy("", false);

            // asynchronous call: the result and the error come to the handler with the call id
            CompletableFuture<Object[]> received = new CompletableFuture<>();
            // Each outcome gets its own future, so a result cannot satisfy the wait for an error.
            // get with a 5-second limit turns a lost callback into a TimeoutException instead of a
            // hang.
            CompletableFuture<Object[]> error = new CompletableFuture<>();
            AsyncHandler asyncHandler = new AsyncHandler() {
                public void responseReceived(Object result, String callId) {
                    received.complete(new Object[]{result, callId});
                }

                public void responseError(Throwable throwable, String callId) {
                    error.complete(new Object[]{throwable, callId});
                }
            };
            // helloAsync returns the call id at once. The assertions below show the same id comes
            // back with the result, which is how a handler shared by several calls tells them
            // apart.
            String callId = proxy.helloAsync("later", asyncHandler);
            Object[] result = received.get(5, TimeUnit.SECONDS);
            assertEquals("Hello later", result[0]);
            assertEquals(callId, result[1]);
            String failId = proxy.failAsync("async boom", asyncHandler);
            Object[] failure = error.get(5, TimeUnit.SECONDS);
            assertEquals(failId, failure[1]);
            // The failure may arrive wrapped, so causeOfType walks the cause chain to the first
            // IllegalStateException before its message is compared.
            assertEquals("async boom", GateTestSupport.causeOfType((Throwable) failure[0], IllegalStateException.class).getMessage());

            // @HandleProgress: the service's progress reaches the client's handler
            List<Integer> seen = new CopyOnWriteArrayList<>();
            SyncMethodHandler progress = (type, percent, message) -> {
                // Only PROCESSING_METHOD reports are kept, and returning true lets the call go on.
                // For count(4) the reports are 25, 50, 75 and 100, one per step.
                if (type == SyncMethodHandler.ProgressType.PROCESSING_METHOD) seen.add(percent);
                return true;
            };
            assertEquals("counted 4", proxy.count(4, progress));
            assertEquals(List.of(25, 50, 75, 100), seen);

            // the same call through a progress handler runs in a ProgressWorker (doWorkerProgress)
            CountDownLatch finished = new CountDownLatch(1);
            List<Integer> workerSeen = new CopyOnWriteArrayList<>();
            SyncProgressMethodHandler workerHandler = new SyncProgressMethodHandler() {
                public void progressStart() {
                    try {
                        // progressStart waits up to 5 seconds for progressFinish to count the
                        // latch down, so it returns early only if progressFinish runs on another
                        // thread while the call is in progress.
                        finished.await(5, TimeUnit.SECONDS); // blocks like a modal progress dialog
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }

                public void progressFinish() {
                    finished.countDown();
                }

                public boolean callingMethodInProgress(ProgressType type, int percent, String message) {
                    workerSeen.add(percent);
                    return true;
                }
            };
            assertEquals("counted 2", proxy.count(2, workerHandler));
            // Unlike the first handler, this one records every progress type, yet count(2) still
            // yields exactly 50 and 100.
            assertEquals(List.of(50, 100), workerSeen);

            // returning false cancels: the server-side method is told to stop
            List<Integer> beforeCancel = new CopyOnWriteArrayList<>();
            SyncMethodHandler cancelling = (type, percent, message) -> {
                beforeCancel.add(percent);
                // The handler keeps going while percent is below 10. The first report of 10 or
                // more returns false, which stops the service, and the cancelled call returns
                // null.
                return percent < 10;
            };
            assertNull(proxy.count(50, cancelling));
            // The cancel reaches the service asynchronously, so this polls every 20 ms for up to 5
            // seconds until the service has ended, before its cancelled flag is checked.
            long end = System.currentTimeMillis() + 5000;
            while (!service.ended && System.currentTimeMillis() < end) Thread.sleep(20);
            assertTrue(service.cancelled, "service stopped by the cancel");
            // With one report per step, as count(4) shows, a full run of count(50) would give 50
            // reports; fewer shows the method stopped early.
            assertTrue(beforeCancel.size() < 50);
            assertNotNull(beforeCancel.get(0));

            client.disconnect(node);
        } finally {
            server.closeAllReceivers();
        }
    }
}
