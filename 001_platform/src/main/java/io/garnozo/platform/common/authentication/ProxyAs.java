/*
 * Declares the input and reply for switching the caller to act as another user: In resolves the
 * target user from a resource param, and Out carries the new session id produced by
 * ProxyAsHandler.
 */
package io.garnozo.platform.common.authentication;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceParam;
import io.garnozo.platform.core.user.User;

public class ProxyAs {

  interface In extends Input<ProxyAs.Out> {

    InputType<ProxyAs.In> TYPE = InputType.of(ProxyAs.In.class);

    @Override
    default InputType<ProxyAs.In> getInputType() {
      return TYPE;
    }

    User getAuthorizedUser();

    class Buildable extends AbstractBuildable implements ProxyAs.In {

      /**
       * The target is looked up through User.PC_USER_BY_ID_OR_USERNAME; ProxyAsHandler treats a
       * null result from get() as a missing required field.
       */
      public final ResourceParam<User> authorizedUser =
          new ResourceParam<>(this, User.PC_USER_BY_ID_OR_USERNAME);

      @Override
      public User getAuthorizedUser() {
        return authorizedUser.get();
      }

    }
  }

  interface Out {

    String getSessionId();

  }
}
