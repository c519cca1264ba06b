package io.garnozo.platform.core.response;

import io.garnozo.platform.core.logging.Loggable;

import java.util.Objects;

/**
 * One result code of a request: its type, the formatted code (e.g. "VABU12|3") and a message.
 */
public interface ResponseCode extends Loggable {

  ResponseCodeType getType();

  String getCode();

  String getMessage();

  /**
   * Codes are equal by type, code and message, so a set keeps equal codes once. The field names
   * are the JSON names that Output.ResponseCodeTypeDeserializer reads back.
   */
  class Impl implements ResponseCode {

    private final ResponseCodeType type;
    private final String code;
    private final String message;

    Impl(ResponseCodeType type, String code, String message) {
      this.type = type;
      this.code = code;
      this.message = message;
    }

    @Override
    public ResponseCodeType getType() {
      return type;
    }

    @Override
    public String getCode() {
      return code;
    }

    @Override
    public String getMessage() {
      return message;
    }

    @Override
    public String toLogString() {
      return code;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof ResponseCode)) {
        return false;
      }
      ResponseCode that = (ResponseCode) o;
      return Objects.equals(type, that.getType()) && Objects.equals(code, that.getCode())
          && Objects.equals(message, that.getMessage());
    }

    @Override
    public int hashCode() {
      return Objects.hash(type, code, message);
    }

    @Override
    public String toString() {
      return code + "-" + message;
    }
  }
}
