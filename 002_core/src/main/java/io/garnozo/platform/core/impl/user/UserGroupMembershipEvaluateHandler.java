/*
 * Answers whether one user belongs to one user group. Validation requires both and also rejects a
 * group that is not enabled, so a disabled group is reported as invalid input rather than as a
 * non-member. Processing hands the check to the user-group service and reduces its result to a
 * single boolean.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.user.MembershipResult;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.user.UserGroup;
import io.garnozo.platform.core.user.UserGroupMembershipEvaluate;
import io.garnozo.platform.core.user.UserGroupService;

@HandlerBinding(service = "default", value = UserGroupMembershipEvaluate.In.class)
public class UserGroupMembershipEvaluateHandler
        implements SimpleHandler<UserGroupMembershipEvaluate.In, UserGroupMembershipEvaluate.Out> {

    @Override
    public void doValidate(RequestContext rc, UserGroupMembershipEvaluate.In in, Output.Buildable<UserGroupMembershipEvaluate.Out> response) {

        // The null check is tested first, so isEnabled is only called on a non-null group. The two
        // fields are checked independently, so a request with neither gets two codes.
        if (in.getUserGroup() == null || !in.getUserGroup().isEnabled()) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD, "userGroup");
        }
        if (in.getUser() == null) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD, "user");
        }
    }

    private static class Resp implements UserGroupMembershipEvaluate.Out {

        private final boolean member;

        Resp(boolean member) {

            this.member = member;
        }

        @Override
        public boolean isMember() {
            return member;
        }
    }

    @Override
    public void doProcess(RequestContext rc, UserGroupMembershipEvaluate.In in, Output.Buildable<UserGroupMembershipEvaluate.Out> out) {

        UserGroup userGroup = in.getUserGroup();
        User user = in.getUser();

        MembershipResult result = UserGroupService.get(rc).evaluateMembership(rc, userGroup, user);

        out.addSuccessResponseCode(rc, in);
        // Only the yes-or-no answer leaves this handler. Any other detail in the service's
        // membership result is dropped.
        out.body.set(new Resp(MembershipResult.isMember(result)));
    }
}
