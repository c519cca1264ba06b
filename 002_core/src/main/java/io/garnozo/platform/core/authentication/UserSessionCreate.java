/*
 * Describes the input for creating a UserSession. It carries the three users, the authentication
 * type, a lifetime in seconds and the authorization policies. The Buildable implementation stores
 * each value in a param and hands it back through the matching getter.
 */
package io.garnozo.platform.core.authentication;

import io.garnozo.platform.core.authorization.AuthorizationPolicy;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.ListParam;
import io.garnozo.platform.core.buildable.LongParam;
import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceParam;
import io.garnozo.platform.core.user.User;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public interface UserSessionCreate {

  interface In extends Input<UserSession> {

    InputType<UserSessionCreate.In> TYPE = InputType.of(UserSessionCreate.In.class);

    @Override
    default InputType<? extends Input> getInputType() {
      return TYPE;
    }

    User getAuthenticatedUser();

    User getAuthorizedUser();

    User getAuditedUser();

    AuthenticationType getAuthenticationType();

    long getExpiresIn();

    Collection<AuthorizationPolicy> getAuthorizationPolicies();

    class Buildable extends AbstractBuildable implements UserSessionCreate.In {
      /**
       * Sets the value used when expiresIn holds null: 30 minutes, which is 1800 seconds. Seconds
       * are the unit that expiresAt expects.
       */
      private static final ParamConfig<Long> EXPIRES_IN_CONFIG =
          new ParamConfig.Builder<>(LongParam.DEFAULT_CONFIG)
              .setNullValue(TimeUnit.MINUTES.toSeconds(30L))
              .build();

      /**
       * The authenticated, authorized and audited users are held separately, matching the three
       * user ids a UserSession records.
       */
      public final ResourceParam<User> authenticatedUser = new ResourceParam<>(this);
      public final ResourceParam<User> authorizedUser = new ResourceParam<>(this);
      public final ResourceParam<User> auditedUser = new ResourceParam<>(this);
      public final ResourceParam<AuthenticationType> authenticationType = new ResourceParam<>(this);
      public final LongParam expiresIn = new LongParam(this, EXPIRES_IN_CONFIG);
      /**
       * Holds the policies whose ids the session records and whose enabled members
       * getActiveSessionPolicies loads.
       */
      public final ListParam<AuthorizationPolicy> authorizationPolicies = new ListParam<>(this);

      @Override
      public User getAuthenticatedUser() {
        return this.authenticatedUser.get();
      }

      @Override
      public User getAuthorizedUser() {
        return this.authorizedUser.get();
      }

      @Override
      public User getAuditedUser() {
        return this.auditedUser.get();
      }

      @Override
      public long getExpiresIn() {
        return this.expiresIn.get();
      }

      @Override
      public AuthenticationType getAuthenticationType() {
        return this.authenticationType.get();
      }

      @Override
      public Collection<AuthorizationPolicy> getAuthorizationPolicies() {
        return this.authorizationPolicies.get();
      }
    }
  }
}
