/*
 * Request type for starting the job server. It takes no parameters, and its output exposes the
 * JobServer that was started.
 */
package io.garnozo.platform.web.job;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;

public interface JobServerStart {

    class In extends AbstractBuildable implements Input<Out> {

        public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

        @Override
        public InputType<In> getInputType() {
            return REQUEST_TYPE;
        }
    }

    interface Out {

        JobServer getJobServer();
    }
}
