/*
 * Handler built from two ordered lists of steps that share one output. Validation steps run first.
 * Processing steps run only when validateOnly is false and no failure, error or validation code
 * was added.
 */
package io.garnozo.platform.core.ioh;

import io.garnozo.platform.core.buildable.Buildable;
import io.garnozo.platform.core.request.RequestContext;

import java.util.Collection;

public interface SteppableHandler<In extends Input<Out>, Out> extends InputHandler<In, Out> {
    @Override
    default Output.Buildable<Out> process(RequestContext rc, In in, boolean validateOnly) {
        Output.Buildable<Out> response = new Output.Buildable<>();
        handleSteps(rc, getValidationSteps(), in, response, this);

        if (!validateOnly && !Output.isFailureOrErrorOrValidation(response)) {
            handleSteps(rc, getProcessingSteps(), in, response, this);
        }

        return Buildable.buildIt(response);
    }

    /**
     * Decides when a step list stops early. Overriding it changes where a list stops, but not the
     * gate between validation and processing, which checks the codes directly.
     */
    default boolean exitSteps(Output.Buildable<Out> out) {
        return Output.isFailureOrErrorOrValidation(out);
    }

    static <In extends Input<Out>, Out>
    void handleSteps(RequestContext rc, Collection<HandlerStep<In, Out>> handlerSteps, In in, Output.Buildable<Out> response,
                     SteppableHandler<In, Out> handler) {

        if (handlerSteps != null) {
            // steps run lazily in order; findFirst stops after the first step for which exitSteps holds
            handlerSteps.stream()
                    .peek(s -> s.process(rc, in, response))
                    .filter(s -> handler.exitSteps(response))
                    .findFirst();
        }
    }

    /**
     * The varargs form runs steps in order and stops after the first one that leaves a failure,
     * error or validation code; it ignores exitSteps, and a null array does nothing.
     */
    static <In extends Input<Out>, Out>
    void handleSteps(RequestContext rc, In in, Output.Buildable<Out> response, HandlerStep<In, Out>... handlerSteps) {
        if (handlerSteps != null) {
            for (HandlerStep<In, Out> handlerStep : handlerSteps) {
                handlerStep.process(rc, in, response);
                if (Output.isFailureOrErrorOrValidation(response)) {
                    break;
                }
            }
        }
    }

    Collection<HandlerStep<In, Out>> getValidationSteps();

    Collection<HandlerStep<In, Out>> getProcessingSteps();

    /**
     * process adds no success code itself, so a step calls this, or adds one directly, to mark the
     * output as successful.
     */
    default void addSuccessCode(RequestContext rc, In in, Output.Buildable<Out> out) {
        out.addSuccessResponseCode(rc, in);
    }
}
