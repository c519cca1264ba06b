/*
 * Configures and boots an application process. Chained setters choose which servers run and on
 * which ports, and start() reads those fields, so they must be set before it is called. start()
 * first publishes the app name, app code and logger class as system properties, then registers the
 * node. It then starts the HTTP, gRPC and job servers in that order, runs the data loader and logs
 * a summary. Any Throwable during startup is printed to stderr and ends the process with status 1.
 */
package io.garnozo.platform.web;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.application.ApplicationManager;
import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.environment.AppNode;
import io.garnozo.platform.core.environment.AppNodeManager;
import io.garnozo.platform.core.environment.AppNodeRegisterMe;
import io.garnozo.platform.core.environment.Environment;
import io.garnozo.platform.core.environment.EnvironmentManager;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.logging.Slf4jLogger;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.loader.DataLoader;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.util.ReflectUtils;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Tuple3;
import io.garnozo.platform.core.util.Utils;
import io.garnozo.platform.web.grpc.GrpcServerStart;
import io.garnozo.platform.web.httpserver.HttpServerStart;
import io.garnozo.platform.web.job.JobServerStart;

public class ApplicationStarter {
    /**
     * Only the class name is used; start() publishes it as the Logger.LOGGER_IMPL property.
     */
    private Class<? extends Logger> loggerImplClass = Slf4jLogger.class;
    private boolean httpServer;
    private String htmlHeaderJsonFile;
    /**
     * A null port means start() resolves it from configuration and stores the result back here.
     */
    private Integer httpServerPort;
    private String contextName;
    private boolean grpcServer;
    private Integer grpcServerPort;
    private boolean jobServer;
    private final String appName;
    private final String appCode;

    public ApplicationStarter(String appName, String appCode) {
        this.appName = appName;
        this.appCode = appCode;

        // appName must come back unchanged from URL encoding, so a name that encoding would alter,
        // such as one containing a space, is refused; a null appName fails here on the equals
        // call. appCode is not checked.
        if (!this.appName.equals(Strings.urlEncodeOrNull(appName))) {
            throw new RynsException("App Code %s is not url safe value.", appCode);
        }

        // The HTTP context defaults to the root unless setContextName replaces it.
        this.contextName = "/";
    }

    public ApplicationStarter setLoggerImplClass(Class<? extends Logger> loggerImplClass) {
        this.loggerImplClass = loggerImplClass;
        return this;
    }

    public ApplicationStarter setHttpServer(boolean httpServer) {
        this.httpServer = httpServer;
        return this;
    }

    public ApplicationStarter setHttpServerPort(Integer httpServerPort) {
        this.httpServerPort = httpServerPort;
        return this;
    }

    public ApplicationStarter setGrpcServer(boolean grpcServer) {
        this.grpcServer = grpcServer;
        return this;
    }

    public ApplicationStarter setGrpcServerPort(Integer grpcServerPort) {
        this.grpcServerPort = grpcServerPort;
        return this;
    }

    public ApplicationStarter setContextName(String contextName) {
        this.contextName = contextName;
        return this;
    }

    public ApplicationStarter setJobServer(boolean jobServer) {
        this.jobServer = jobServer;
        return this;
    }

    public final void start() {
        try {
            // These properties are set ahead of every other startup step.
            System.setProperty("io.garnozo.platform.init.app.name", appName);
            System.setProperty("io.garnozo.platform.init.app.code", appCode);
            System.setProperty(Logger.LOGGER_IMPL, loggerImplClass.getName());

            RequestContext rc = SimpleRequestContext.nc();
            Logger logger = Logger.getLogger(ApplicationStarter.class);

            // Registration runs before any server starts, so if it throws, no server is started
            // and the process exits.
            Tuple3<Application, AppNode, Environment> current = registerAppNode(rc);
            startHttpServer(rc, logger);
            startGrpcServer(rc, logger);
            startJobServer(rc, logger);
            // Data loading runs only after every requested server has been started.
            DataLoader.load();

            logger.info("App: %s(%s) Version: %s AppNode: %s DbNode: %s in Environment: %s(%s) has started ",
                    current.getA().getSlug(), current.getA(),
                    RynsConfiguration.get().getAppVersion(),
                    current.getB(),
                    current.getB().getDbNodeId(),
                    current.getC().getName(), current.getC());

        } catch (Throwable t) {
            System.err.println("Unable to start application: " + appName + "(" + appCode + ")");
            t.printStackTrace(System.err);
            System.exit(1);
        }
    }

    private void startGrpcServer(RequestContext rc, Logger logger) {
        if (grpcServer) {
            // The scan packages fall back to ReflectUtils.DEFAULT_BINDING_PACKAGE when the key is
            // not configured.
            String packages = AppConfig
                    .getString("io.garnozo.platform.init.grpc.service.scan.packages", ReflectUtils.DEFAULT_BINDING_PACKAGE)
                    .get();
            // An explicit port wins. Otherwise
            // "io.garnozo.platform.init.app.<appName>.grpcserver.port" is read, defaulting to 50051.
            // The resolved value is stored back in the field.
            grpcServerPort = Utils.orElseGet(grpcServerPort, () ->
                    AppConfig.getInteger("io.garnozo.platform.init.app." + appName + ".grpcserver.port", 50051).get());

            GrpcServerStart.In.Buildable grpcServerStart = new GrpcServerStart.In.Buildable();
            grpcServerStart.port.set(grpcServerPort);
            grpcServerStart.serviceScanPackages.set(packages);
            // The Output of handle is not inspected here; the log line is written once handle
            // returns.
            InputHandler.handle(rc, grpcServerStart);

            logger.info("Grpc Server started on port %s", grpcServerPort);
        }
    }

    private void startHttpServer(RequestContext rc, Logger logger) {
        if (httpServer) {
            // Same rule as gRPC: an explicit port wins, otherwise the per-app httpserver.port key
            // is read with 8080 as the default, and the result is stored back in the field.
            httpServerPort = Utils.orElseGet(httpServerPort, () ->
                    AppConfig.getInteger("io.garnozo.platform.init.app." + appName + ".httpserver.port", 8080).get());

            HttpServerStart.In.Buildable httpServerStart = new HttpServerStart.In.Buildable();
            httpServerStart.port.set(httpServerPort);
            httpServerStart.contextName.set(contextName);
            Output<HttpServerStart.Out> out = InputHandler.handle(rc, httpServerStart);

            // A failed HTTP start is only reported through isSuccess in this log line; it is not
            // thrown.
            logger.info("HTTP Server starting on port %s, isSuccess: %s", httpServerPort, Output.isSuccess(out));
        }
    }

    private void startJobServer(RequestContext rc, Logger logger) {
        if (jobServer) {
            // The job server is started with an empty input; no port or packages are passed.
            JobServerStart.In jobServerStart = new JobServerStart.In();
            Output<JobServerStart.Out> out = InputHandler.handle(rc, jobServerStart);

            logger.info("Job Server Started isSuccess: %s", Output.isSuccess(out));
        }
    }

    /**
     * Requires a current environment and application, a node returned by registration, and that
     * node being the same instance the AppNodeManager reports. Any missing piece throws
     * RynsException, which start() turns into process exit.
     */
    private Tuple3<Application, AppNode, Environment> registerAppNode(RequestContext rc) {
        Environment currentEnv = EnvironmentManager.currentEnvironment(rc);
        if (currentEnv == null) {
            throw new RynsException("No Environment defined");
        }

        Application currentApp = ApplicationManager.currentApplication(rc);
        if (currentApp == null) {
            throw new RynsException("No App found for environment: %s, appName: %s ", currentEnv, appName);
        }

        // The builder is filled by the callback with the current application; the Output's body is
        // the registered node, and a null body means registration failed.
        final AppNode appNode = InputHandler.handleRequest(rc, new AppNodeRegisterMe.In.Buildable(),
                req -> req.application.set(currentApp))
                .map(Output::getBody)
                .get();
        if (appNode == null) {
            throw new RynsException("Unable to register App Node for environment: %s, app: %s", currentEnv, currentApp);
        }

        final AppNode currentAppNode = AppNodeManager.currentAppNode(rc);
        // A reference comparison, not equals, so an equal but separate AppNode instance is also
        // rejected.
        if (appNode != currentAppNode) {
            throw new RynsException("Not matching appNodes fromRegister: %s, fromManager: %s", appNode, currentAppNode);
        }

        return new Tuple3<>(currentApp, currentAppNode, currentEnv);
    }
}
