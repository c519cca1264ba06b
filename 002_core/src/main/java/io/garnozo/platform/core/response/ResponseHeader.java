package io.garnozo.platform.core.response;

import io.garnozo.platform.core.buildable.AbstractBuildable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * An encapsulation of request execution result. The encapsulation carries only response codes. The interface has
 * a nested {@link Buildable} implementation for overall response header's state to be prepared before sending it to
 * the caller.
 *
 */
public interface ResponseHeader {

  /**
   * Fetch codes for the responses.
   *
   * @return codes for the responses.
   */
  Collection<ResponseCode> getResponseCodes();

  /**
   * A representation of a buildable response header that is used for collecting header state, i.e. response codes.
   *
   */
  class Buildable extends AbstractBuildable implements ResponseHeader {
    /**
     * A HashSet, so a code equal to one already added is kept only once. Order, including in
     * toString, is not defined.
     */
    private final Set<ResponseCode> responseCodes = new HashSet<>();

    @Override
    public Set<ResponseCode> getResponseCodes() {
      // A read-only view that still reflects codes added later.
      return Collections.unmodifiableSet(responseCodes);
    }

    public void addResponseCode(ResponseCode code) {
      this.responseCodes.add(code);
    }

    public void addResponseCodes(Collection<ResponseCode> codes) {
      this.responseCodes.addAll(codes);
    }

    @Override
    public String toString() {
      // An empty header prints as an empty string.
      return responseCodes.stream().map(ResponseCode::toString).collect(Collectors.joining(", "));
    }

  }
}
