/*
 * Input for registering an app node: a typed input whose result is an AppNode and which carries
 * the Application it belongs to. The nested Buildable keeps that application in a resource
 * parameter owned by the buildable and returns it on demand.
 */
package io.garnozo.platform.core.environment;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceParam;

public interface AppNodeRegisterMe {
    interface In extends Input<AppNode> {

        /**
         * Input type tag with the version string "1.1"; every implementation reports it through
         * the default getInputType unless it overrides that method.
         */
        InputType<In> REQUEST_TYPE = InputType.of("1.1", In.class);

        @Override
        default InputType<In> getInputType() {
            return REQUEST_TYPE;
        }

        Application getApplication();

        class Buildable extends AbstractBuildable implements AppNodeRegisterMe.In {
            /**
             * Created with this buildable as its owner; getApplication reads whatever value it
             * currently holds.
             */
            public final ResourceParam<Application> application = new ResourceParam<>(this);

            @Override
            public Application getApplication() {
                return application.get();
            }
        }
    }
}
