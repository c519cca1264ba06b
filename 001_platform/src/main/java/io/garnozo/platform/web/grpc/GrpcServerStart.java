/*
 * Defines the input and output of a gRPC server start. The input names the packages to scan for
 * services and the port to listen on, and the output hands back the started Server.
 */
package io.garnozo.platform.web.grpc;

import io.grpc.Server;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.IntegerParam;
import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;

public interface GrpcServerStart {

    interface In extends Input<Out> {

        String getServiceScanPackages();

        int getPort();

        /**
         * Shared type token that getInputType returns for every implementation.
         */
        InputType<In> TYPE = InputType.of(GrpcServerStart.In.class);

        @Override
        default InputType<GrpcServerStart.In> getInputType() {
            return TYPE;
        }

        class Buildable extends AbstractBuildable implements GrpcServerStart.In {
            /**
             * The port config extends the integer default config and sets 53110 as its null value.
             */
            private static final ParamConfig<Integer> PORT_CONFIG = new ParamConfig.Builder<>(IntegerParam.DEFAULT_CONFIG)
                    .setNullValue(53110).build();
            /**
             * The scan packages get "/" as their null value; the handler later splits this string
             * on commas.
             */
            private static final ParamConfig<String> SERVICE_SCAN_PACKAGES_CONFIG = new ParamConfig.Builder<String>()
                    .setNullValue("/").build();

            public final StringParam serviceScanPackages = new StringParam(this, SERVICE_SCAN_PACKAGES_CONFIG);
            public final IntegerParam port = new IntegerParam(this, PORT_CONFIG);

            @Override
            public String getServiceScanPackages() {
                return this.serviceScanPackages.get();
            }

            @Override
            public int getPort() {
                return this.port.get();
            }
        }
    }

    interface Out {
        Server getServer();
    }
}
