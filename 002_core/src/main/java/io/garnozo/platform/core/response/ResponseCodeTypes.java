/*
 * Defines six response code categories as shared singletons. Each code's text is the category's
 * first letter, then a three-character service prefix, then an id taken from the request's input
 * type. Each subclass adds newCode overloads that derive that id and a message from the Input.
 * They pass both to the protected BaseType.newCode, which fills codeFormat and wraps the result in
 * a ResponseCode.Impl.
 */
package io.garnozo.platform.core.response;

import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.ValidationType;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;

import java.util.Arrays;

public interface ResponseCodeTypes {

  Success SUCCESS = new Success();
  Failure FAILURE = new Failure();
  Warning WARNING = new Warning();
  Validation VALIDATION = new Validation();
  Error ERROR = new Error();
  ServiceUnavailable SERVICE_UNAVAILABLE = new ServiceUnavailable();

  /**
   * Lists the categories in declaration order; the array holds the same instances as the constants
   * above.
   */
  ResponseCodeType[] ALL = {
      SUCCESS, FAILURE, WARNING, VALIDATION, ERROR, SERVICE_UNAVAILABLE
  };

  /**
   * SERVICE_NAME_FOR_RC is static, so the configuration is read when BaseType is initialized,
   * which happens as the first constant above is created; RynsConfiguration must therefore be
   * usable before ResponseCodeTypes is first touched.
   */
  abstract class BaseType implements ResponseCodeType {
    private final String name;
    private final transient String codeFormat;
    // Three-character service prefix for codes, padded with 'U' when the name is shorter
    private static final String SERVICE_NAME_FOR_RC = String
        .format("%-3.3s",
            (Optional2.ofNullSafe(RynsConfiguration.get().getAppCode())
                .orElseGet(() -> RynsConfiguration.get().getAppName())))
        .toUpperCase()
        .replace(" ", "U");

    private BaseType(String name) {
      this.name = name;
      // For example, with name Success and app code ab, the prefix becomes ABU and codeFormat is
      // SABU%s, so code 42 renders as SABU42.
      this.codeFormat = name.charAt(0) + SERVICE_NAME_FOR_RC + "%s";
    }

    @Override
    public String getName() {
      return name;
    }

    protected ResponseCode newCode(String code, String message) {
      return new ResponseCode.Impl(this, String.format(codeFormat, code), message);
    }

    protected String getReqClass(String reqClassWithPkg) {
      // Takes the text between the last dot and the first dollar sign, so a.b.Outer$Request yields
      // Outer; the class name must contain a dollar sign after its last dot.
      return reqClassWithPkg.substring(reqClassWithPkg.lastIndexOf(".") + 1, reqClassWithPkg.indexOf("$"));
    }
  }

  class Success extends BaseType {
    private Success() {
      super("Success");
    }

    public ResponseCode newCode(RequestContext rc, Input<?> in) {
      String code = in.getInputType().getId();
      String reqClass = getReqClass(in.getInputType().getRequestClass().getName());
      return newCode(code, reqClass + " is successful");
    }
  }

  class Failure extends BaseType {
    private Failure() {
      super("Failure");
    }

    public ResponseCode newCode(RequestContext rc, Input in) {
      String reqClass = getReqClass(in.getInputType().getRequestClass().getName());
      // The generic message is passed on as a format string with no arguments.
      return newCode(rc, in, reqClass + " has failed");
    }

    public ResponseCode newCode(RequestContext rc, Input in, String message, Object... args) {
      String code = in.getInputType().getId();
      return newCode(code, String.format(message, args));
    }
  }

  class Warning extends BaseType {
    private Warning() {
      super("Warning");
    }

    public ResponseCode newCode(RequestContext rc, Input in, String message, Object... args) {
      String code = in.getInputType().getId();
      String reqClass = getReqClass(in.getInputType().getRequestClass().getName());
      return newCode(code, reqClass + ": " + String.format(message, args));
    }
  }

  class Validation extends BaseType {
    private Validation() {
      super("Validation");
    }

    public ResponseCode newCode(RequestContext rc, Input<?> in, ValidationType validationType, Object... args) {
      // Joins the input type id and the validation type id with a bar, so 7 and 12 give 7|12; it
      // then formats the validation type's message with args.
      String code = String.format("%s|%s", in.getInputType().getId(), validationType.getId());
      return newCode(code, String.format(validationType.getMessage(), args));
    }
  }

  class Error extends BaseType {
    private Error() {
      super("Error");
    }

    public ResponseCode newCode(RequestContext rc, Input<?> in, String message, Object... args) {
      String code = in.getInputType().getId();
      String reqClass = getReqClass(in.getInputType().getRequestClass().getName());
      return newCode(code, reqClass + ": " + String.format(message, args));
    }
  }

  class ServiceUnavailable extends BaseType {
    private ServiceUnavailable() {
      super("ServiceUnavailable");
    }

    public ResponseCode newCode(RequestContext rc, Input in) {
      String code = in.getInputType().getId();
      return newCode(code, "Service unavailable");
    }
  }

  /**
   * Compares each code's type using equals; an empty array yields true because allMatch holds for
   * an empty stream.
   */
  static boolean codesAllMatchType(ResponseCode[] codes, ResponseCodeType responseCodeType) {
    return Arrays.stream(codes)
        .allMatch(code -> code.getType().equals(responseCodeType));
  }
}
