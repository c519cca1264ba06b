/*
 * Starts the gRPC server described by a GrpcServerStart input. Validation requires scan packages.
 * Processing scans those packages for GrpcServiceBinding classes that implement GrpcService, then
 * instantiates and registers each one. It optionally adds proto reflection, installs the
 * interceptor and starts listening. The started Server goes into the output body, and a bind
 * failure becomes an error response code instead of an exception.
 */
package io.garnozo.platform.web.grpc;

import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.protobuf.services.ProtoReflectionService;
import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.response.ResponseCodeTypes;
import io.garnozo.platform.core.util.ReflectUtils;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;
import io.garnozo.platform.web.grpc.GrpcServerStart.In;
import io.garnozo.platform.web.grpc.GrpcServerStart.Out;

import java.io.IOException;
import java.util.stream.Stream;

@HandlerBinding(GrpcServerStart.In.class)
public class GrpcServerStartHandler implements SimpleHandler<In, Out> {
    private static final Logger LOGGER = Logger.getLogger(GrpcServerStartHandler.class);

    /**
     * Single shared instance; the private constructor leaves get as the only way to obtain one.
     */
    private static final GrpcServerStartHandler SINGLETON = new GrpcServerStartHandler();

    private GrpcServerStartHandler() {
    }

    public static GrpcServerStartHandler get() {
        return SINGLETON;
    }

    @Override
    public void doValidate(RequestContext rc, In in, Output.Buildable<Out> out) {
        if (Utils.isNullOrEmpty(in.getServiceScanPackages())) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD,
                    "servicesPackages");
        }
    }

    @SuppressWarnings("unchecked")
    private Stream<Class<GrpcService>> getGrpcServices(String pkgs) {
        // Splits the comma list: "a.b,c.d" gives a.b and c.d.
        var scanPackages = Strings.splitToNonEmptyArray(pkgs, ",");
        return ReflectUtils.getAnnotatedClasses(GrpcServiceBinding.class, scanPackages)
                .filter(GrpcService.class::isAssignableFrom)
                .map(c -> (Class<GrpcService>) c);
    }

    @Override
    public void doProcess(RequestContext rc, In in, Output.Buildable<Out> out) {

        try {
            var serverBuilder = ServerBuilder.forPort(in.getPort());
            getGrpcServices(in.getServiceScanPackages())
                    .forEach(c -> serverBuilder.addService(ReflectUtils.newInstance(c)));
            // The flag key is built from the input's runtime package. For
            // GrpcServerStart.In.Buildable it is
            // io.garnozo.platform.web.grpc.reflection.service.add, and it reads as false when
            // unset.
            var addProtoService = AppConfig.getBoolean(in.getClass().getPackageName() + ".reflection.service.add",
                    false).get();
            if (addProtoService) {
                serverBuilder.addService(ProtoReflectionService.newInstance());
            }
            // The interceptor applies to every call on this server, including reflection calls,
            // which it lets through.
            serverBuilder.intercept(new GrpcServiceInterceptor());
            // start binds the port and throws IOException if that fails, which the catch turns
            // into an error code.
            Server server = serverBuilder.build().start();
            out.body.set(new Resp(server));
            LOGGER.info("GRPC Server started on port : " + in.getPort());
            out.addResponseCode(ResponseCodeTypes.SUCCESS.newCode(rc, in));
        } catch (IOException e) {
            out.addResponseCode(ResponseCodeTypes.ERROR.newCode(rc, in, "IOException:" + e.getClass().getName() + ": %s", e.getMessage()));
        }
    }

    class Resp implements Out {
        private final Server server;

        private Resp(Server server) {
            this.server = server;
        }

        @Override
        public Server getServer() {
            return this.server;
        }
    }
}
