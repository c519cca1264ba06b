/*
 * Output carries a handler's result: a body and a response header holding response codes, each
 * with a ResponseCodeType. The static predicates classify an output by the types of its codes, so
 * one output can count as both success and failure if both kinds of code were added. Handlers fill
 * an Output.Buildable during validation and processing through its add helpers and then build it.
 * ResponseCodeTypeDeserializer lets Gson turn a JSON value back into one of the known
 * ResponseCodeTypes.
 */
package io.garnozo.platform.core.ioh;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.logging.Loggable;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.response.ResponseCode;
import io.garnozo.platform.core.response.ResponseCodeType;
import io.garnozo.platform.core.response.ResponseCodeTypes;
import io.garnozo.platform.core.response.ResponseHeader;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.SupplyOnce;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

public interface Output<T> extends Loggable {
    /**
     * Each of these type predicates walks output, header and codes through Optional2 and reports
     * whether any code has the given type.
     */
    static <Out> boolean isFailure(Output<? extends Out> out) {
        return Optional2.ofNullSafe(out)
                .map(Output::getResponseHeader)
                .map(ResponseHeader::getResponseCodes)
                .map(codes -> codes.stream()
                        .filter(c -> ResponseCodeTypes.FAILURE.equals(c.getType()))
                        .findAny().orElse(null))
                .isPresent();
    }

    static <Out> boolean isValidation(Output<? extends Out> out) {
        return Optional2.ofNullSafe(out)
                .map(Output::getResponseHeader)
                .map(ResponseHeader::getResponseCodes)
                .map(codes -> codes.stream()
                        .filter(c -> ResponseCodeTypes.VALIDATION.equals(c.getType()))
                        .findAny().orElse(null))
                .isPresent();
    }

    static <Out> boolean isError(Output<? extends Out> out) {
        return Optional2.ofNullSafe(out)
                .map(Output::getResponseHeader)
                .map(ResponseHeader::getResponseCodes)
                .map(codes -> codes.stream()
                        .filter(c -> ResponseCodeTypes.ERROR.equals(c.getType()))
                        .findAny().orElse(null))
                .isPresent();
    }

    /**
     * A null output is rejected before the chain runs, and a WARNING code alone also counts as
     * success: codes of type WARNING give true, while codes of type FAILURE alone give false.
     */
    static <Out> boolean isSuccess(Output<? extends Out> out) {
        if (out == null) {
            return false;
        }
        return Optional2.ofNullSafe(out)
                .map(Output::getResponseHeader)
                .map(ResponseHeader::getResponseCodes)
                .map(codes -> codes.stream()
                        .filter(c -> ResponseCodeTypes.SUCCESS.equals(c.getType()))
                        .findAny().orElse(null))
                .isPresent() || isWarning(out);
    }

    static <Out> boolean isWarning(Output<? extends Out> out) {
        return Optional2.ofNullSafe(out)
                .map(Output::getResponseHeader)
                .map(ResponseHeader::getResponseCodes)
                .map(codes -> codes.stream()
                        .filter(c -> ResponseCodeTypes.WARNING.equals(c.getType()))
                        .findAny().orElse(null))
                .isPresent();
    }

    static <Out> boolean isServiceUnavailable(Output<? extends Out> out) {
        return Optional2.ofNullSafe(out)
                .map(Output::getResponseHeader)
                .map(ResponseHeader::getResponseCodes)
                .map(codes -> codes.stream()
                        .filter(c -> ResponseCodeTypes.SERVICE_UNAVAILABLE.equals(c.getType()))
                        .findAny().orElse(null))
                .isPresent();
    }

    /**
     * True only for a non-null, non-empty code collection, whatever the types of the codes.
     */
    static <Out> boolean hasResponseCode(Output<? extends Out> out) {
        return Optional2.ofNullSafe(out)
                .map(Output::getResponseHeader)
                .map(ResponseHeader::getResponseCodes)
                .map(c -> (c != null) && (c.size() > 0))
                .orElse(false);
    }

    /**
     * Checks in order and stops at the first match, so a failure code alone decides the result.
     */
    static <Out> boolean isFailureOrErrorOrValidation(Output<? extends Out> out) {
        return isFailure(out) || isValidation(out) || isError(out);
    }

    /**
     * Joins the log string of each code with a pipe, using the empty string as the second join
     * argument.
     */
    static String loggableResponseCodes(Output<?> out) {
        return Strings.join("|", "", Loggable::logStringOrNull, Optional2.ofNullSafe(out)
                .map(r -> r.getResponseHeader().getResponseCodes())
                .get());
    }

    /**
     * Each code becomes code-message, so codes 12 with message bad and 40 with message late give
     * 12-bad|40-late.
     */
    static String getResponseCodeDetailsLog(Output<?> out) {
        return Strings.join("|", "", c -> c.getCode() + "-" + c.getMessage(), Optional2.ofNullSafe(out)
                .map(r -> r.getResponseHeader().getResponseCodes())
                .get());
    }

    ResponseHeader getResponseHeader();

    T getBody();

    static <T> T bodyOrNull(Output<T> output) {
        return (output == null) ? null : output.getBody();
    }

    static <T> Optional2<T> body(Output<T> output) {
        return Optional2.ofNullSafe(output).map(Output::getBody);
    }

    /**
     * A null output gives null, but a non-null output must have a header.
     */
    static Collection<ResponseCode> responseCodesOrNull(Output output) {
        return (output == null) ? null : output.getResponseHeader().getResponseCodes();
    }

    /**
     * Types are collapsed into a set, so repeats do not matter: SUCCESS, SUCCESS gives true;
     * SUCCESS, WARNING gives false; an empty collection gives an empty set and false.
     */
    static boolean isResponseCodeSuccessOnly(Collection<ResponseCode> responseCodes) {
        if (responseCodes == null) {
            return false;
        }

        Set<ResponseCodeType> responseCodeTypeSet = responseCodes.stream().map(ResponseCode::getType).collect(Collectors.toSet());
        return (responseCodeTypeSet.size() == 1) && responseCodeTypeSet.contains(ResponseCodeTypes.SUCCESS);
    }

    /**
     * Allowed sets are SUCCESS alone, WARNING alone, or exactly both; SUCCESS with FAILURE has two
     * types but fails the pair test, and an empty collection reaches the last branch and gives
     * false.
     */
    static boolean isResponseCodeSuccessOrWarning(Collection<ResponseCode> responseCodes) {
        if (responseCodes == null) {
            return false;
        }

        Set<ResponseCodeType> responseCodeTypeSet = responseCodes.stream().map(ResponseCode::getType).collect(Collectors.toSet());
        if (responseCodeTypeSet.size() > 2) {
            return false;
        } else if (responseCodeTypeSet.size() == 2) {
            return responseCodeTypeSet.contains(ResponseCodeTypes.SUCCESS) && responseCodeTypeSet.contains(ResponseCodeTypes.WARNING);
        } else {
            return responseCodeTypeSet.contains(ResponseCodeTypes.SUCCESS) || responseCodeTypeSet.contains(ResponseCodeTypes.WARNING);
        }
    }

    /**
     * Mutable output that handlers fill step by step; its public Param fields hold the body and
     * the log text.
     */
    class Buildable<T> extends AbstractBuildable implements Output<T> {
        /**
         * The header is owned by this output, and every add method delegates to it.
         */
        private final ResponseHeader.Buildable responseHeader = new ResponseHeader.Buildable();
        public final Param<T> body = new Param<>(this);

        public final SupplyOnce.Lazy<Object> cache = SupplyOnce.withLazySupplier();
        public final Param<String> logMessage = new Param<>(this);

        @Override
        public T getBody() {
            return body.get();
        }

        @Override
        public ResponseHeader.Buildable getResponseHeader() {
            return responseHeader;
        }

        public void addResponseCode(ResponseCode responseCode) {
            responseHeader.addResponseCode(responseCode);
        }

        public void addResponseCodes(Collection<ResponseCode> responseCodes) {
            responseHeader.addResponseCodes(responseCodes);
        }

        /**
         * Each code of other is appended to this header after any codes already there.
         */
        public void copyResponseCodes(Output<?> other) {
            Optional2.ofNullSafe(other)
                    .map(r -> r.getResponseHeader().getResponseCodes())
                    .accept(cs -> cs.forEach(this::addResponseCode));
        }

        /**
         * Every helper builds its code through the matching ResponseCodeType from the request
         * context and input, and the failure, validation and warning helpers also pass their
         * message arguments.
         */
        public void addSuccessResponseCode(RequestContext rc, Input<?> in) {
            responseHeader.addResponseCode(ResponseCodeTypes.SUCCESS.newCode(rc, in));
        }

        public void addFailureResponseCode(RequestContext rc, Input<?> in, String message, Object... args) {
            responseHeader.addResponseCode(ResponseCodeTypes.FAILURE.newCode(rc, in, message, args));
        }


        public void addFailureResponseCode(RequestContext rc, Input<?> in) {
            responseHeader.addResponseCode(ResponseCodeTypes.FAILURE.newCode(rc, in));
        }

        public void addValidationResponseCode(RequestContext rc, Input<?> in, ValidationType validationType, Object... args) {
            responseHeader.addResponseCode(ResponseCodeTypes.VALIDATION.newCode(rc, in, validationType, args));
        }

        public void addWarningResponseCode(RequestContext rc, Input<?> in, String message, Object... args) {
            responseHeader.addResponseCode(ResponseCodeTypes.WARNING.newCode(rc, in, message, args));
        }

        @Override
        public void build() {
            responseHeader.build();
            super.build();
        }

        @Override
        public String toLogString() {
            // Logs whatever was set in logMessage, not the body.
            return logMessage.get();
        }
    }

    class ResponseCodeTypeDeserializer implements JsonDeserializer<ResponseCodeType> {
        @Override
        public ResponseCodeType deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) {
            String name = jsonElement.toString();
            for (ResponseCodeType type : ResponseCodeTypes.ALL) {
                if (name.contains(type.getName())) {
                    return type;
                }
            }

            throw new RuntimeException(String.format("Received unexpected ResponseCodeType: %s", name));
        }
    }
}
