/*
 * Defines a request handler whose input takes no parameters. The handler logs one info line and
 * reports success. The framework pairs In with Handler through the HandlerBinding annotation, and
 * Out has no members.
 */
package io.garnozo.platform.core.job;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;

public interface DoSomething {

    class In extends AbstractBuildable implements Input<Out> {

        public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

        @Override
        public InputType<In> getInputType() {
            return REQUEST_TYPE;
        }
    }

    interface Out {}

    @HandlerBinding(In.class)
    class Handler implements SimpleHandler<In, Out> {

        static final Logger LOGGER = Logger.getLogger(Handler.class);

        /**
         * Nothing is checked here, so this step adds no response code for any input.
         */
        @Override
        public void doValidate(final RequestContext rc, final In in, final Output.Buildable<Out> out) {

        }

        @Override
        public void doProcess(final RequestContext rc, final In in, final Output.Buildable<Out> out) {

            LOGGER.info("did something");

            // Only a success code is recorded; out.body is never set, so no Out value is produced.
            out.addSuccessResponseCode(rc, in);

        }
    }
}
