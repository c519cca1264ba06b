/*
 * Handler that forwards to another handler chosen for each request by getToggleHandler.
 */
package io.garnozo.platform.core.ioh;

import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.request.RequestContext;

public interface ToggleHandler<In extends Input<Out>, Out> extends InputHandler<In, Out> {
    @Override
    default Output<? extends Out> process(RequestContext rc, In in, boolean validateOnly) {
        throw new RynsException("Unable to find the right handler for processing");
    }

    @Override
    default Output<? extends Out> process(RequestContext rc, In in) {
        InputHandler<In, Out> handler = getToggleHandler(rc, in);
        // If no handler is chosen, or the choice is this handler, the timed default runs process
        // with false, which throws; the failure is logged and then propagates.
        if ((handler != null) && (handler != this)) {
            return handler.process(rc, in);
        } else {
            return InputHandler.super.process(rc, in);
        }
    }

    InputHandler<In, Out> getToggleHandler(RequestContext rc, In in);
}
