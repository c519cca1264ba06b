/*
 * Starts the JDK built-in HTTP server as a platform handler. doValidate rejects a context path
 * that is missing or lacks a leading slash. doProcess then binds the port, gives the server a
 * fixed thread pool and routes every request under that context to the RequestHttpHandler
 * singleton. It starts the server and returns the running instance in the output body. A failed
 * bind is both reported as an error code and rethrown.
 */
package io.garnozo.platform.web.httpserver;

import com.sun.net.httpserver.HttpServer;

import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.response.ResponseCodeTypes;
import io.garnozo.platform.core.util.Optional2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

@HandlerBinding(HttpServerStart.In.class)
public class HttpServerStartHandler implements SimpleHandler<HttpServerStart.In, HttpServerStart.Out> {

    private static final Logger LOGGER = Logger.getLogger(HttpServerStartHandler.class);
    /**
     * Only instance; the private constructor leaves get() as the sole way to obtain it, and the
     * handler holds no per-request state.
     */
    private static final HttpServerStartHandler SINGLETON = new HttpServerStartHandler();

    private HttpServerStartHandler() {
    }

    public static HttpServerStartHandler get() {
        return SINGLETON;
    }

    @Override
    public void doValidate(RequestContext rc, final HttpServerStart.In in, Output.Buildable<HttpServerStart.Out> out) {
        // A null context name maps to false, so both null and "api" fail validation while "/api"
        // passes.
        if (!Optional2.ofNullSafe(in.getContextName()).map(c -> c.startsWith("/")).orElse(false)) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.INVALID_PARAMS, "contextName");
        }
    }

    @Override
    public void doProcess(RequestContext rc, final HttpServerStart.In in, Output.Buildable<HttpServerStart.Out> out) {

        try {
            // A backlog of 0 lets the JDK choose its default queue length for pending connections.
            HttpServer server = HttpServer.create(new InetSocketAddress(in.getPort()), 0);
            ThreadPoolExecutor threadPoolExecutor =
                    (ThreadPoolExecutor) Executors.newFixedThreadPool(in.getThreadPoolSize());

            String contextName = in.getContextName();
            server.createContext(contextName, RequestHttpHandler.get()); //NOSONAR
            server.setExecutor(threadPoolExecutor);
            server.start();

            // The caller receives the live server through Out.getHttpServer.
            out.body.set(new Resp(server));
            final String logLine = "Http Server started on port: %d application: %s";
            LOGGER.info(logLine, in.getPort(), RynsConfiguration.get().getAppName());
            out.addResponseCode(ResponseCodeTypes.SUCCESS.newCode(rc, in));
        } catch (IOException e) {
            final String errMsg = String.format("IOException:" + e.getClass().getName() + ": %s", e.getMessage());
            out.addResponseCode(ResponseCodeTypes.ERROR.newCode(rc, in, errMsg));
            LOGGER.error(e, "Http server failed to start on port: %s error: %s", in.getPort(), errMsg);
            // The error code is added before rethrowing, so the output records the failure even
            // though processing ends with an exception.
            throw new RynsException(e);
        }
    }

    class Resp implements HttpServerStart.Out {
        private final HttpServer httpServer;

        private Resp(HttpServer httpServer) {
            this.httpServer = httpServer;
        }

        @Override
        public HttpServer getHttpServer() {
            return httpServer;
        }
    }
}
