/*
 * Handler template that validates first and processes only if validation added no failure, error
 * or validation code. It returns the built output in every case.
 */
package io.garnozo.platform.core.ioh;

import io.garnozo.platform.core.buildable.Buildable;
import io.garnozo.platform.core.request.RequestContext;

public interface SimpleHandler<In extends Input<Out>, Out> extends InputHandler<In, Out> {
    @Override
    default Output.Buildable<Out> process(RequestContext rc, In in, boolean validateOnly) {
        Output.Buildable<Out> response = new Output.Buildable<>();
        doValidate(rc, in, response);

        // With validateOnly true, the output holds just the codes that validation added.
        if (!validateOnly && !Output.isFailureOrErrorOrValidation(response)) {
            doProcess(rc, in, response);
        }

        return Buildable.buildIt(response);
    }

    default void doValidate(RequestContext rc, In in, Output.Buildable<Out> out) {
    }

    default void doProcess(RequestContext rc, In in, Output.Buildable<Out> out) {
    }
}
