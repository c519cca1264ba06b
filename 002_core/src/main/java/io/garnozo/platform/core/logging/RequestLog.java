/*
 * Read-only record of one handled request: its StopWatch timing, input, output and error message.
 * Impl keeps the four references passed to its constructor and returns them as given. It does no
 * checks, so any of them may be null.
 */
package io.garnozo.platform.core.logging;

import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.util.StopWatch;

public interface RequestLog {

    StopWatch getStopWatch();

    Input getRequest();

    Output getResponse();

    String getErrorMessage();

    class Impl implements RequestLog {

        private final StopWatch stopWatch;
        private final Input<?> input;
        private final Output<?> output;
        private final String errorMessage;

        public Impl(final StopWatch stopWatch,
                    final Input<?> input,
                    final Output<?> output,
                    final String errorMessage) {

            this.stopWatch = stopWatch;
            this.input = input;
            this.output = output;
            this.errorMessage = errorMessage;
        }

        @Override
        public StopWatch getStopWatch() {
            return stopWatch;
        }

        /**
         * Returns Input<?>, a covariant narrowing of the raw Input type declared by the interface;
         * getResponse narrows Output the same way.
         */
        @Override
        public Input<?> getRequest() {
            return input;
        }

        @Override
        public Output<?> getResponse() {
            return output;
        }

        @Override
        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
