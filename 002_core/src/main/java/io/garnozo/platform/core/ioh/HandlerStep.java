/*
 * One step of a handler: reads the input and adds to the output while that output is being built.
 */
package io.garnozo.platform.core.ioh;

import io.garnozo.platform.core.request.RequestContext;

@FunctionalInterface
public interface HandlerStep<In extends Input<Out>, Out> {
    void process(RequestContext rc, In in, Output.Buildable<Out> out);
}
