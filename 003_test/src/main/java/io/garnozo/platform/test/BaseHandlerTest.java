/*
 * Tests one request handler by finding the handler for an input's type in the case's own request
 * context, wrapping it in a spy, running it and checking the response codes on its output. Every
 * verify method calls verifyResponseCodes, which runs the handler again through processRequest.
 * Two verify calls on one case therefore process the request twice. The failure, validation and
 * error checks pass no expected codes, then test the output's kind and look for a code whose code
 * value matches. The factory methods build response codes tied to this case's context and input,
 * so tests can pass them as expectations.
 */
package io.garnozo.platform.test;

import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.ValidationType;
import io.garnozo.platform.core.response.ResponseCode;
import io.garnozo.platform.core.response.ResponseCodeTypes;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Assertions;

public abstract class BaseHandlerTest extends BaseTest {

    protected static class TestCase<In extends Input<Out>, Out> extends BaseTestCase {

        public final In in;
        /**
         * The handler is resolved once, at construction, and every run goes through this spy, so
         * tests can stub or verify handler calls through spyHandler().
         */
        private final Spy<InputHandler<In, Out>> spyHandler;

        public TestCase(In in) {
            this.in = in;
            // rc is a BaseTestCase field that is set before this body runs, so the lookup uses
            // this case's own context and its bindings.
            spyHandler = Spy.of(InputHandler.getHandler(rc, in.getInputType()));
        }

        /**
         * Each code is written as its type name, a dash and its code, joined with commas, and a
         * section is left out when its collection is null or empty. For example, one missing code
         * gives "For request : X", a newline, then "Missing expected response code(s) [T-1]".
         */
        static String getFailureMessage(Collection<ResponseCode> missingCodes, Collection<ResponseCode> extraCodes, String requestType) {
            var stringBuilder = new StringBuilder();
            stringBuilder.append("For request : ").append(requestType).append('\n');
            if (!Utils.isNullOrEmpty(missingCodes)) {
                stringBuilder.append("Missing expected response code(s) [").append(Strings.join(c -> c.getType().getName() + "-" + c.getCode(), missingCodes, ",")).append("]\n");
            }
            if (!Utils.isNullOrEmpty(extraCodes)) {
                stringBuilder.append("Found unexpected response code(s) [").append(Strings.join(c -> c.getType().getName() + "-" + c.getCode(), extraCodes, ",")).append("]");
            }
            return stringBuilder.toString();
        }

        /**
         * Codes are matched with equals, and each expected code uses up one match, so a repeated
         * expected code is reported missing. Unexpected codes only add to the failure message and
         * never fail the check alone. With no arguments the method only asserts that there is an
         * output.
         */
        public Output<Out> verifyResponseCodes(ResponseCode... expectedCodes) {
            Output<Out> out = processRequest();
            // The request class name is used only in assertion messages.
            String requestType = Utils.supplyOrNull(() -> in.getInputType().getRequestClass().getName());
            Assertions.assertNotNull(out, "Null response found for in " + requestType);
            // Copying into a new set means the removals below leave the output's own codes
            // untouched, and a null code list becomes an empty set.
            Collection<ResponseCode> codes = Optional2.<Collection<ResponseCode>>ofNullSafe(out.getResponseHeader().getResponseCodes())
                    .<Collection<ResponseCode>>map(HashSet::new)
                    .orElseGet(Collections::emptySet);
            ArrayList<ResponseCode> missingCodes = new ArrayList<>(expectedCodes.length);
            for (var expectedCode : expectedCodes) {
                if (codes.contains(expectedCode)) {
                    // Matched codes are removed so that only unexpected ones remain for the
                    // message. For example, output {A, B} with expected {A, C} gives missing [C]
                    // and extra [B], and the check fails.
                    codes.remove(expectedCode);
                } else {
                    missingCodes.add(expectedCode);
                }
            }
            if (!Utils.isNullOrEmpty(missingCodes)) {
                Assertions.fail(getFailureMessage(missingCodes, codes, requestType));
            }
            return out;
        }

        private Output<Out> processRequest() {
            // Calling through the spy lets tests verify the handler's calls; the cast is
            // unchecked.
            return (Output<Out>) spyHandler.get().process(rc, in);
        }

        public Output<Out> verifyResponseIsNotFailure() {
            var output = verifyResponseCodes();
            Assertions.assertNotNull(output, "Expected a response from Handler");
            if (Output.isFailure(output)) {
                Assertions.fail("Response codes have failure");
            }
            return output;
        }

        /**
         * A match needs only an equal code value; type and message are not compared. The check
         * fails if the output is not a failure or no code matches, and Assertions.fail throws, so
         * the return after it is not reached.
         */
        public Output<Out> verifyResponseIsFailure(ResponseCode expectedCode) {
            var output = verifyResponseCodes();
            Assertions.assertNotNull(output, "Expected a response from Handler");
            if (Output.isFailure(output)) {
                var responseCodes = output.getResponseHeader().getResponseCodes();
                if (responseCodes.stream().anyMatch((code) -> code.getCode().equals(expectedCode.getCode()))) {
                    return output;
                }
            }
            Assertions.fail("Response should have been failure");
            return output;
        }

        /**
         * The code that matches by value must also carry an equal message, and every message
         * compared is printed to standard output.
         */
        public Output<Out> verifyResponseIsFailureWithMessage(ResponseCode expectedCode) {
            var output = verifyResponseCodes();
            Assertions.assertNotNull(output, "Expected a response from Handler");
            if (Output.isFailure(output)) {
                var responseCodes = output.getResponseHeader().getResponseCodes();
                boolean isExpectedCodeFound = responseCodes.stream().anyMatch((code) -> code.getCode().equals(expectedCode.getCode()));
                boolean isMessageFound = responseCodes.stream()
                        .filter(code -> code.getCode().equals(expectedCode.getCode()))
                        .anyMatch((code) -> {
                            System.out.println("code message" + code.getMessage());
                            return code.getMessage().equals(expectedCode.getMessage());
                        });
                if (isExpectedCodeFound && isMessageFound) {
                    return output;
                }
            }
            Assertions.fail("Response should have been failure and matched message: '" + expectedCode.getMessage() + "'");
            return output;
        }

        /**
         * Works like verifyResponseIsFailure, but requires a validation output.
         */
        public Output<Out> verifyResponseIsValidation(ResponseCode expectedCode) {
            var output = verifyResponseCodes();
            Assertions.assertNotNull(output, "Expected a response from Handler");
            if (Output.isValidation(output)) {
                var responseCodes = output.getResponseHeader().getResponseCodes();
                if (responseCodes.stream().anyMatch((code) -> code.getCode().equals(expectedCode.getCode()))) {
                    return output;

                }
            }
            Assertions.fail("Response should have been validation");
            return output;
        }

        /**
         * Works like verifyResponseIsFailure, but requires an error output.
         */
        public Output<Out> verifyResponseIsError(ResponseCode expectedCode) {
            var output = verifyResponseCodes();
            Assertions.assertNotNull(output, "Expected a response from Handler");
            if (Output.isError(output)) {
                var responseCodes = output.getResponseHeader().getResponseCodes();
                if (responseCodes.stream().anyMatch((code) -> code.getCode().equals(expectedCode.getCode()))) {
                    return output;
                }
            }
            Assertions.fail("Response should have been error");
            return output;
        }

        public <H extends InputHandler> Spy<H> spyHandler() {
            // The double cast through the raw Spy type is unchecked, so a wrong H shows up only as
            // a ClassCastException where the result is used.
            return (Spy<H>) (Spy) spyHandler;
        }

        public ResponseCode successResponseCode() {
            return ResponseCodeTypes.SUCCESS.newCode(rc, in);
        }

        public ResponseCode failureResponseCode() {
            return ResponseCodeTypes.FAILURE.newCode(rc, in);
        }

        public ResponseCode validationResponseCode(ValidationType validationType, Object... args) {
            // A null or empty args is replaced by a single empty-string argument, the same shape
            // as EMPTY_ARGS.
            return Utils.isNullOrEmpty(args) ?
                    ResponseCodeTypes.VALIDATION.newCode(rc, in, validationType, new Object[]{""}) :
                    ResponseCodeTypes.VALIDATION.newCode(rc, in, validationType, args);
        }

        public ResponseCode failureResponseCode(String message, Object... args) {
            // Here a null or empty args becomes an empty array instead, while warningResponseCode
            // passes args through unchanged.
            return Utils.isNullOrEmpty(args) ?
                    ResponseCodeTypes.FAILURE.newCode(rc, in, message, new Object[0]) :
                    ResponseCodeTypes.FAILURE.newCode(rc, in, message, args);
        }

        public ResponseCode warningResponseCode(String message, Object... args) {
            return ResponseCodeTypes.WARNING.newCode(rc, in, message, args);
        }
    }

    public static final String[] EMPTY_ARGS = new String[]{""};
}
