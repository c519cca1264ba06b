/*
 * Supplies the shared validation steps for handlers whose input is an AuthorizationPolicyCUReq.
 * Each step reads one part of the request and, when it finds a problem, adds a validation response
 * code to the shared output rather than returning a result.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authorization.AuthorizationPolicy;
import io.garnozo.platform.core.authorization.AuthorizationPolicyCUReq;
import io.garnozo.platform.core.authorization.AuthorizationPolicyManager;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;

abstract class AbstractAuthorizationPolicyHandler {

    public <T extends AuthorizationPolicyCUReq> void validate(RequestContext rc, T in, Output.Buildable<AuthorizationPolicy> response) {
        if (Utils.isAnyNull(in.getName())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "name");
        }
    }

    /**
     * Looks for a stored policy whose name field equals the requested name. Any match adds
     * ALREADY_EXISTS. The create handler lists this after validate, which is the step that reports
     * a missing name.
     */
    public <T extends AuthorizationPolicyCUReq> void validateUniqueCheck(RequestContext rc, T in, Output.Buildable<AuthorizationPolicy> response) {
        QueryFilter<AuthorizationPolicy> filter = FilterOps.EQUAL.queryFilter(AuthorizationPolicy.FIELDS.name(), in.getName());
        AuthorizationPolicy existing = AuthorizationPolicyManager.get(rc).findOne(rc, filter);
        if (existing != null) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.ALREADY_EXISTS, "AuthorizationPolicy");
        }
    }

    public <T extends AuthorizationPolicyCUReq> void validateStatement(RequestContext rc, T in, Output.Buildable<AuthorizationPolicy> response) {
        // A missing statement is reported under the field name "statement". The processing step
        // later hands this statement to its own handler.
        if (Utils.isAnyNull(in.getAuthorizationPolicyStatement())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "statement");
        }
    }

}
