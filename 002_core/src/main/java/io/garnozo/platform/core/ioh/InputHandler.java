/*
 * Dispatches an input to its handler and times each call. handle finds the handler by the input's
 * InputType and calls the timed process; when no handler is bound it logs an error and returns
 * null. handleRequest wraps that result in an Optional2 and can first let a consumer adjust the
 * input. Implementations supply process with a validateOnly flag, and the default two-argument
 * process runs it with false and then logs a request record.
 */
package io.garnozo.platform.core.ioh;

import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.logging.LoggingService;
import io.garnozo.platform.core.logging.RequestLog;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.StopWatch;

import java.util.function.Consumer;

public interface InputHandler<In extends Input<Out>, Out> {
    class I {
        private static final Logger LOGGER = Logger.getLogger(InputHandler.class);
    }

    static <In extends Input<Out>, Out> Optional2<Output<Out>> handleRequest(RequestContext rc, In in, Consumer<In> consumer) {
        // The consumer runs before the lookup, so it may change the input before it is handled.
        if (consumer != null) {
            consumer.accept(in);
        }

        return handleRequest(rc, in);
    }

    static <In extends Input<Out>, Out> Optional2<Output<Out>> handleRequest(RequestContext rc, In in) {
        return Optional2.ofNullSafe(handle(rc, in));
    }

    static <In extends Input<Out>, Out> Output<Out> handle(RequestContext rc, In in) {
        InputHandler<In, Out> handler = getHandler(rc, in.getInputType());
        if (handler != null) {
            return (Output<Out>) handler.process(rc, in);
        }

        I.LOGGER.error(rc, "No handler found for reqType: %s", Optional2.ofNullSafe(in).map(Input::getInputType).get());
        return null;
    }


    static <In extends Input<Out>, Out> InputHandler<In, Out> getHandler(RequestContext rc, InputType<In> inputType) {
        return Handlers.get(rc, inputType);
    }

    Output<? extends Out> process(RequestContext rc, In in, boolean validateOnly);

    default Output<? extends Out> process(RequestContext rc, In in) {
        StopWatch stopWatch = StopWatch.startNew();

        Output<? extends Out> out = null;
        String errorMessage = null;
        try {
            out = process(rc, in, false);
            return out;
        } catch (Throwable t) {
            // Recorded as SimpleName-message, for example IllegalStateException-bad state, and the
            // throwable is then rethrown unchanged.
            errorMessage = String.format("%s-%s", t.getClass().getSimpleName(), t.getMessage());
            throw t;
        } finally {
            stopWatch.stop();

            // Runs on success and on failure; after a throw, out is still null, so the log carries
            // only the error text.
            RequestLog log = new RequestLog.Impl(stopWatch, in, out, errorMessage);
            LoggingService.get(rc).logRequest(rc, log);
        }
    }
}
