/*
 * Declares the input for signing in with an existing auth token, carrying the token and an encoded
 * referrer as params that SessionLoginHandler reads directly; the reply has no fields.
 */
package io.garnozo.platform.common.authentication;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;

/**
 * SessionLogin.
 */
public interface SessionLogin {

  class In extends AbstractBuildable implements Input<Out> {

    public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

    /**
     * Neither param is checked here; the handler requires only the token to be non-empty.
     */
    public final StringParam referrer = new StringParam(this);
    public final StringParam token = new StringParam(this);

    @Override public InputType<In> getInputType() {
      return REQUEST_TYPE;
    }
  }

  interface Out {
  }
}
