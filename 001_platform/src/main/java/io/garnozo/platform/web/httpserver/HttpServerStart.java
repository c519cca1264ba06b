/*
 * Declares the input and output contract for starting the HTTP server: an input carrying the
 * context name, port and thread pool size, and an output exposing the resulting
 * com.sun.net.httpserver.HttpServer.
 */
package io.garnozo.platform.web.httpserver;

import com.sun.net.httpserver.HttpServer;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.IntegerParam;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;

public interface HttpServerStart {
    interface In extends Input<Out> {
        /**
         * One shared InputType instance identifies this input; getInputType returns it for every
         * implementation that does not override it.
         */
        InputType<In> TYPE = InputType.of(In.class);

        @Override
        default InputType<In> getInputType() {
            return TYPE;
        }

        String getContextName();

        int getPort();

        int getThreadPoolSize();

        class Buildable extends AbstractBuildable implements In {
            /**
             * Supplies 8080 as the null value, so an unset port still yields a number.
             */
            private static final ParamConfig<Integer> PORT_CONFIG = new ParamConfig.Builder()
                    .setNullValue(8080)
                    .build();
            private static final ParamConfig<Integer> THREAD_POOL_SIZE_CONFIG = new ParamConfig.Builder()
                    .setNullValue(10)
                    .build();
            private static final ParamConfig<String> CONTEXT_NAME_CONFIG = new ParamConfig.Builder()
                    .setNullValue("/")
                    .build();

            /**
             * Each Param receives this builder and its config, and the configured null values give
             * the defaults "/", 8080 and 10 used by the getters.
             */
            public final Param<String> contextName = new Param<>(this, CONTEXT_NAME_CONFIG);
            public final IntegerParam port = new IntegerParam(this, PORT_CONFIG);
            public final IntegerParam threadPoolSize = new IntegerParam(this, THREAD_POOL_SIZE_CONFIG);

            @Override
            public String getContextName() {
                return contextName.get();
            }

            @Override
            public int getPort() {
                // Unboxes the Integer, so a null from the param would throw NullPointerException;
                // the null-value config keeps that from happening when unset.
                return port.get();
            }

            @Override
            public int getThreadPoolSize() {
                return threadPoolSize.get();
            }
        }
    }

    interface Out {
        HttpServer getHttpServer();
    }
}
