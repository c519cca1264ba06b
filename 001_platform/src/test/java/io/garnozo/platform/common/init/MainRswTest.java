/*
 * Checks that starting the program brings up all three servers. HTTP is shown by the liveness
 * answer on its port. gRPC is shown by a reflection request that must list at least one service.
 * The job server is shown by a second JobServerStart being refused.
 */
package io.garnozo.platform.common.init;

import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.web.job.JobServerStart;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.reflection.v1alpha.ServerReflectionGrpc;
import io.grpc.reflection.v1alpha.ServerReflectionRequest;
import io.grpc.reflection.v1alpha.ServerReflectionResponse;
import io.grpc.stub.StreamObserver;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MainRswTest {

    @Test
    void startsHttpGrpcAndJobServers() throws Exception {
        StartedProgram.start();

        HttpResponse<String> http = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://localhost:" + StartedProgram.HTTP_PORT + "/shared_web/health/liveness")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, http.statusCode());
        assertEquals("{\"status\":\"SERVING\"}", http.body());

        // The started gRPC server is reached without TLS, hence usePlaintext.
        ManagedChannel channel = ManagedChannelBuilder.forAddress("localhost", StartedProgram.GRPC_PORT).usePlaintext().build();
        try {
            CompletableFuture<ServerReflectionResponse> answer = new CompletableFuture<>();
            // Reflection runs over a two-way stream. The first response completes the future, and
            // an error completes it exceptionally so get rethrows it.
            StreamObserver<ServerReflectionRequest> requests = ServerReflectionGrpc.newStub(channel)
                    .serverReflectionInfo(new StreamObserver<>() {
                        public void onNext(ServerReflectionResponse value) { answer.complete(value); }
                        public void onError(Throwable t) { answer.completeExceptionally(t); }
                        public void onCompleted() { }
                    });
            // "*" asks for the full list of services. Closing the request side lets the server end
            // the stream after it answers.
            requests.onNext(ServerReflectionRequest.newBuilder().setListServices("*").build());
            requests.onCompleted();
            // Waits up to ten seconds. A timeout or stream error fails the test instead of hanging
            // it.
            assertFalse(answer.get(10, TimeUnit.SECONDS).getListServicesResponse().getServiceList().isEmpty());
        } finally {
            // shutdownNow in finally closes the channel even when the assertion fails.
            channel.shutdownNow();
        }

        // The job server may start only once, so a second start is refused.
        assertThrows(RynsException.class, () -> InputHandler.handle(SimpleRequestContext.nc(), new JobServerStart.In()));
    }
}
