/*
 * Runs outbound HTTP against listeners on the loopback address. listener starts a JDK HttpServer
 * that records the request body and answers 200 after a delay. get sends a GET through
 * ExternalHttpRequest with a fresh request context. The first test posts a form to the
 * connectivity route and waits for the listener to see the JSON body. The second times a slow
 * reply and a connection that is never accepted.
 */
package io.garnozo.platform.common;

import com.sun.net.httpserver.HttpServer;
import io.garnozo.platform.common.init.StartedProgram;
import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.request.SimpleRequestContext;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Outbound HTTP to a local listener: the connectivity check sends requestBodyJson as given, and
 * ExternalHttpRequest keeps to the test settings' connection (700 ms) and socket (2500 ms) timeouts.
 */
class OutboundHttpTest {

    @Test
    void connectivityPostDeliversTheJsonBodyAsGiven() throws Exception {
        StartedProgram.start();
        CompletableFuture<String> received = new CompletableFuture<>();
        // Delay 0, so only the received body matters here.
        HttpServer listener = listener(0, received);
        try {
            String form = "httpMethod=POST&requestBodyJson=" + AdminRoutesTest.enc("{\"a\":1}")
                    + "&url=" + AdminRoutesTest.enc("http://localhost:" + listener.getAddress().getPort() + "/in");
            HttpResponse<String> response = HttpClient.newHttpClient().send(AdminRoutesTest.request("connectivity", true)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, response.statusCode(), response.body());
            // received is completed on the listener's thread. The 5 s bound keeps the test from
            // hanging if the body never arrives.
            assertEquals("{\"a\":1}", received.get(5, TimeUnit.SECONDS));
        } finally {
            listener.stop(0);
        }
    }

    @Test
    void timeoutsBehaveAsNamed() throws Exception {
        StartedProgram.start();
        // A reply after 1.2 s comes within the socket timeout.
        HttpServer slow = listener(1200, new CompletableFuture<>());
        try {
            Output<ExternalHttpRequest.Out> reply = get("http://localhost:" + slow.getAddress().getPort() + "/slow");
            assertTrue(Output.isSuccess(reply), Output.loggableResponseCodes(reply));
            assertEquals(200, reply.getBody().getStatusCode());
        } finally {
            slow.stop(0);
        }
        // A port whose backlog is full takes no connection: the connect gives up after 0.7 s.
        try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            List<Socket> queued = new ArrayList<>();
            try {
                // Connections are opened until one times out after 200 ms, which shows the backlog
                // is full; 1000 only bounds the loop. Each socket is kept so it stays queued until
                // it is closed below.
                for (int i = 0; i < 1000; i++) {
                    Socket socket = new Socket();
                    queued.add(socket);
                    socket.connect(full.getLocalSocketAddress(), 200);
                }
            } catch (SocketTimeoutException e) {
                // the backlog is full
            }
            long start = System.nanoTime();
            Output<ExternalHttpRequest.Out> refused = get("http://localhost:" + full.getLocalPort() + "/");
            long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            assertFalse(Output.isSuccess(refused));
            // The window from 600 to 2000 ms places the failure near the 700 ms connection
            // timeout, well short of the 2500 ms socket timeout.
            assertTrue(ms >= 600 && ms < 2000, ms + " ms");
            // Every queued socket, including the one that timed out, is closed before the server
            // socket.
            for (Socket socket : queued) {
                socket.close();
            }
        }
    }

    private static Output<ExternalHttpRequest.Out> get(String url) {
        ExternalHttpRequest.In.Buildable in = new ExternalHttpRequest.In.Buildable();
        in.url.set(url);
        in.method.set(HttpMethods.GET);
        return InputHandler.handle(SimpleRequestContext.nc(), in);
    }

    /**
     * Answers 200 after the delay, and completes received with the request body.
     */
    private static HttpServer listener(long delayMs, CompletableFuture<String> received) throws Exception {
        // Port 0 picks a free port, which callers read back through getAddress(). A backlog of 0
        // leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The body is read before the delay, so received completes as soon as the request
            // arrives, even while the reply is held back.
            received.complete(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the reply still goes out.
                Thread.currentThread().interrupt();
            }
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }
}
