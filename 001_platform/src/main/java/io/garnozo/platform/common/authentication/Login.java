/*
 * Describes the login request and reply shapes: In exposes user name, password and referrer,
 * Buildable fills them from three params bound to itself, and Out carries the session id that
 * LoginHandler puts in its reply after authentication.
 */
package io.garnozo.platform.common.authentication;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.PasswordParam;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;

/**
 * Login.
 */
public interface Login {

  interface In extends Input<Out> {

    InputType<In> TYPE = InputType.of(In.class);

    @Override
    default InputType<? extends Input> getInputType() {
      return TYPE;
    }

    String getUserName();

    String getPassword();

    String getReferrer();

    /**
     * Each getter reads its param when called, so the handler sees whatever values were set on the
     * params after construction.
     */
    class Buildable extends AbstractBuildable implements In {

      public final StringParam userName = new StringParam(this);
      public final PasswordParam password = new PasswordParam(this);
      public final StringParam referrer = new StringParam(this);

      @Override
      public String getUserName() {
        return userName.get();
      }

      @Override
      public String getPassword() {
        return password.get();
      }

      @Override
      public String getReferrer() {
        return referrer.get();
      }
    }
  }

  interface Out {
    String getSessionId();
  }
}
