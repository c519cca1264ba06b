/*
 * Implements an echo endpoint that returns the msg parameter of its input. In declares the single
 * msg parameter. The bound Handler copies it into Out and marks success.
 */
package io.garnozo.platform.common.connectivity;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.ParamConfigs;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.request.RequestContext;

public interface Echo {
    class In extends AbstractBuildable implements Input<Out> {
        public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

        @Override public InputType<In> getInputType() {
            return REQUEST_TYPE;
        }

        /**
         * Configured with ParamConfigs.Str.PATH, which sets how this parameter is bound and read.
         */
        public final StringParam msg = new StringParam(this, ParamConfigs.Str.PATH);
    }

    /**
     * Holds only the echoed text and has no accessor, so it is only built by Handler.
     */
    class Out {
        private final String msg;

        private Out(String msg) {
            this.msg = msg;
        }
    }

    @HandlerBinding(In.class)
    class Handler implements SimpleHandler<In, Out> {
        @Override public void doProcess(RequestContext rc, In in, Output.Buildable<Out> out) {
            // Passes the value through untouched, so an unset msg gives an Out holding null and
            // still reports success.
            out.body.set(new Out(in.msg.get()));
            out.addSuccessResponseCode(rc, in);
        }
    }
}
