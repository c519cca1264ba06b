/*
 * Describes the input for updating an existing UserSession: the session itself, a flag to end it
 * now, and authorization policies. The Buildable implementation keeps each value in a param and
 * returns it through the matching getter.
 */
package io.garnozo.platform.core.authentication;

import io.garnozo.platform.core.authorization.AuthorizationPolicy;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.BooleanParam;
import io.garnozo.platform.core.buildable.ListParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceParam;

import java.util.Collection;

public interface UserSessionUpdate {

  interface In extends Input<UserSession> {

    InputType<UserSessionUpdate.In> TYPE = InputType.of(UserSessionUpdate.In.class);

    @Override
    default InputType<In> getInputType() {
      return TYPE;
    }

    UserSession getUserSession();

    /**
     * A flag asking to end the session. isActive treats any session with a positive endedAt as
     * inactive.
     */
    boolean isEndNow();

    Collection<AuthorizationPolicy> getAuthorizationPolicies();

    class Buildable extends AbstractBuildable implements UserSessionUpdate.In {
      /**
       * The session to update, held as a resource param like the users in UserSessionCreate.
       */
      public final ResourceParam<UserSession> userSession = new ResourceParam<>(this);
      public final BooleanParam endNow = new BooleanParam(this);
      public final ListParam<AuthorizationPolicy> authorizationPolicies = new ListParam<>(this);

      @Override
      public UserSession getUserSession() {
        return this.userSession.get();
      }

      @Override
      public boolean isEndNow() {
        return this.endNow.get();
      }

      @Override
      public Collection<AuthorizationPolicy> getAuthorizationPolicies() {
        return this.authorizationPolicies.get();
      }
    }
  }
}
