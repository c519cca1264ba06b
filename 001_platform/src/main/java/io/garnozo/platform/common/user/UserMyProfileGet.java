/*
 * Returns the calling user's own profile as a map. The handler reads the authenticated, authorized
 * and audited users from the request's authentication and looks up the profile of the
 * authenticated user. It then puts only the entries that add information into the map. The input
 * has no fields, and the handler always finishes by adding a success code.
 */
package io.garnozo.platform.common.user;

import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.user.profile.UserProfile;
import io.garnozo.platform.core.user.profile.UserProfileManager;

import java.util.HashMap;
import java.util.Map;

public interface UserMyProfileGet {
    /**
     * Has no fields; the request is identified only by its InputType.
     */
    class In extends AbstractBuildable implements Input<Map<?, ?>> {
        public static final InputType<In> TYPE = InputType.of(In.class);

        @Override
        public InputType<In> getInputType() {
            return TYPE;
        }
    }

    @HandlerBinding(In.class)
    class Handler implements InputHandler<In, Map<?, ?>> {

        @Override
        public Output<Map<?, ?>> process(RequestContext rc, In in, boolean validateOnly) {
            final Output.Buildable<Map<?, ?>> out = new Output.Buildable<>();

            Map<String, Object> profile = new HashMap<>();

            User authenticatedUser = AuthenticationService.get(rc).getAuthentication(rc).getAuthenticatedUser();
            User authorizedUser = AuthenticationService.get(rc).getAuthentication(rc).getAuthorizedUser();
            User auditedUser = AuthenticationService.get(rc).getAuthentication(rc).getAuditedUser();
            // The profile is looked up for the authenticated user, not the authorized one.
            UserProfile userProfile = UserProfileManager.get(rc).getUserProfile(rc, authenticatedUser);

            profile.put("authenticatedUser", authenticatedUser);
            // Example: when the authorized user equals the authenticated user, the map holds only
            // authenticatedUser and no authorizedUser entry.
            if (authorizedUser != null && !authorizedUser.equals(authenticatedUser)) {
                profile.put("authorizedUser", authorizedUser);
            }

            // The audited user is compared with the authorized user. So if authorizedUser is null,
            // any non-null audited user is added, even one equal to the authenticated user.
            if (auditedUser != null && !auditedUser.equals(authorizedUser)) {
                profile.put("auditedUser", auditedUser);
            }

            // Without a profile, the name and currentAppProfile keys are absent rather than mapped
            // to null.
            if (userProfile != null) {
                profile.put("firstName", userProfile.getFirstName());
                profile.put("lastName", userProfile.getLastName());
                profile.put("currentAppProfile", UserProfileManager.get(rc).getCurrentAppProfile(rc, userProfile));
            }

            out.body.set(profile);
            out.addSuccessResponseCode(rc, in);
            return out;
        }
    }
}
