/*
 * Provides a debug endpoint whose handler always throws a RuntimeException while processing. It
 * never sets a body or a response code, so whatever happens next depends on how the platform
 * treats exceptions escaping a handler.
 */
package io.garnozo.platform.common.debug;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;

public interface ThrowUncaughtException {
    class In extends AbstractBuildable implements Input<Out> {
        public final InputType<In> TYPE = InputType.of(In.class);
        @Override public InputType<In> getInputType() {
            return TYPE;
        }

        public final StringParam message = new StringParam(this);
    }

    class Out {}

    @HandlerBinding(In.class)
    class Handler implements SimpleHandler<In, Out> {
        @Override public void doProcess(RequestContext rc, In in, Output.Buildable<Out> out) {
            // Utils.supplyOrElse picks the exception text: the supplied message from message::get,
            // or the fixed default text in its place. Nothing is caught, so the exception leaves
            // doProcess.
            throw new RuntimeException(Utils.supplyOrElse(in.message::get, "This is a test exception."));
        }
    }
}
