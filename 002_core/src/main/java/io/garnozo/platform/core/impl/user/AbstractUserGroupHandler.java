/*
 * Shared validation steps for handlers whose input is a user-group create-or-update request. Each
 * step checks one aspect of the input and records a validation code on the response rather than
 * throwing, so one request can collect several codes when a handler runs more than one step.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.user.UserGroup;
import io.garnozo.platform.core.user.UserGroupCUReq;
import io.garnozo.platform.core.user.UserGroupManager;
import io.garnozo.platform.core.util.Utils;

abstract class AbstractUserGroupHandler {

    public <T extends UserGroupCUReq> void validate(RequestContext rc, T in, Output.Buildable<UserGroup> response) {
        // Only the name is checked here. The policy statement has its own step, so a handler can
        // choose which of the two checks to run.
        if (Utils.isAnyNull(in.getName())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "name");
        }
    }

    public <T extends UserGroupCUReq> void validateUniqueCheck(RequestContext rc, T in, Output.Buildable<UserGroup> response) {
        // Name
        QueryFilter<UserGroup> filter = FilterOps.EQUAL.queryFilter(UserGroup.FIELDS.name(), in.getName());
        // An exact match on name through the group manager. Any existing group with that name
        // counts, and it adds the already-exists code.
        UserGroup existing = UserGroupManager.get(rc).findOne(rc, filter);
        if (existing != null) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.ALREADY_EXISTS, "User Group");
        }
    }

    public <T extends UserGroupCUReq> void validateStatement(RequestContext rc, T in, Output.Buildable<UserGroup> response) {
        if (Utils.isAnyNull(in.getUserGroupPolicyStatement())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "statement");
        }
    }
}
