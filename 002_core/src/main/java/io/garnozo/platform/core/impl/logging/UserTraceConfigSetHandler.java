/*
 * Handles a UserTraceConfigSet request. Validation requires a user. Processing then loads that
 * user's trace configuration or creates one, moves its expiry to the requested number of minutes
 * from now, and saves it. The saved record becomes the response body with a success code. If the
 * save returns null, a failure code is added instead and the body is left unset.
 */
package io.garnozo.platform.core.impl.logging;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.UserTraceConfig;
import io.garnozo.platform.core.logging.UserTraceConfigManager;
import io.garnozo.platform.core.logging.UserTraceConfigSet;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.response.ResponseCodeTypes;
import io.garnozo.platform.core.util.Optional2;

/**
 * <p>This handler sets the {@link UserTraceConfig#getExpiresAt()} value to allow diagnostic tracing of a user's
 * requests up until expiration.
 *
 * @see TraceLog
 */
@HandlerBinding(value = UserTraceConfigSet.In.class, service = "default")
public class UserTraceConfigSetHandler implements SimpleHandler<UserTraceConfigSet.In, UserTraceConfig> {
   @Override
   public void doValidate(RequestContext rc, UserTraceConfigSet.In in, Output.Buildable<UserTraceConfig> response) {
      if(in.getUser() == null) {
         response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "user");
      }
   }

   @Override
   public void doProcess(RequestContext rc, UserTraceConfigSet.In in, Output.Buildable<UserTraceConfig> out) {
      // The config the manager returns is reused only when it is a UserTraceConfigPersistable,
      // since setExpiresInMinutes lives on that class. Otherwise a new record is built from the
      // requested user.
      UserTraceConfigPersistable persistable = Optional2.ofNullSafe(UserTraceConfigManager.get(rc))
      .map(m -> m.getUserTraceConfig(rc, in.getUser()))
         .castGetOr(UserTraceConfigPersistable.class, () -> new UserTraceConfigPersistable(in.getUser()));
      // The expiry is recomputed from the current time on every call, replacing any earlier value.
      persistable.setExpiresInMinutes(rc, in.getTraceExpiresInMinutes());
      UserTraceConfigPersistable persisted = PersistenceService.saveIt(rc, persistable);
      if (persisted == null) {
        out.addFailureResponseCode(rc, in);
        return;
      }
      out.body.set(persisted);
      out.addResponseCode(ResponseCodeTypes.SUCCESS.newCode(rc, in));
   }

}
