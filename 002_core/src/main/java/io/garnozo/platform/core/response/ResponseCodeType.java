package io.garnozo.platform.core.response;

/**
 * Names a category of response code, such as success or failure.
 */
public interface ResponseCodeType {
  String getName();
}
