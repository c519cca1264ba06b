/*
 * Handles requests to update an existing authorization policy together with its policy statement.
 * Validation steps are listed in this order: the inherited validate, a null check on the policy, a
 * name-uniqueness check that accepts the policy's own name, and the inherited validateStatement.
 * Processing first dispatches the nested statement input through InputHandler and only then
 * updates and saves the policy with the resulting statement, so a statement that yields no body
 * leaves the policy unsaved and its response codes are passed back.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authorization.AuthorizationPolicy;
import io.garnozo.platform.core.authorization.AuthorizationPolicyManager;
import io.garnozo.platform.core.authorization.AuthorizationPolicyStatement;
import io.garnozo.platform.core.authorization.AuthorizationPolicyUpdate;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

/**
 * Handler for updating a registered authorization policy.
 *
 */
@HandlerBinding(service = "default", value = AuthorizationPolicyUpdate.In.class)
public class AuthorizationPolicyUpdateHandler extends AbstractAuthorizationPolicyHandler
        implements SteppableHandler<AuthorizationPolicyUpdate.In, AuthorizationPolicy> {
    private final List<HandlerStep<AuthorizationPolicyUpdate.In, AuthorizationPolicy>> validationSteps =
            List.of(this::validate, this::validatePolicyField, this::validateUniqueCheckForUpdate,
                    this::validateStatement);
    private final List<HandlerStep<AuthorizationPolicyUpdate.In, AuthorizationPolicy>> processingSteps =
            List.of(this::doProcess);
    
    /**
     * Processes the request.
     *
     * @param rc the context of the request.
     * @param in the input object.
     * @param response the response buildable.
     */
    public void doProcess(RequestContext rc, AuthorizationPolicyUpdate.In in,
                          Output.Buildable<AuthorizationPolicy> response) {
        // A policy that is not AuthorizationPolicyPersistable cannot be changed and is reported as
        // NOT_SUPPORTED before the statement input is handled at all.
        final var authorizationPolicyPersistable =
                Utils.castOrNull(in.getAuthorizationPolicy(), AuthorizationPolicyPersistable.class);
        if (authorizationPolicyPersistable == null) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.NOT_SUPPORTED, "authorizationPolicy");
            return;
        }
        final Output<AuthorizationPolicyStatement> policyStatementOutput =
                InputHandler.handle(rc, in.getAuthorizationPolicyStatement());
        // A null output means the nested handling produced no result, so only a generic failure
        // code is added.
        if (policyStatementOutput == null) {
            response.addFailureResponseCode(rc, in);
            return;
        }
        // An output without a body carries the nested failure; its response codes are copied so
        // the caller sees why the statement was not processed.
        if (policyStatementOutput.getBody() == null) {
            response.addResponseCodes(policyStatementOutput.getResponseHeader().getResponseCodes());
            return;
        }
        // The statement body is cast to the persistable type so the policy can be updated with it
        // alongside the other input values.
        final var persistedPolicyStatement = (AuthorizationPolicyStatementPersistable) policyStatementOutput.getBody();
        authorizationPolicyPersistable.update(persistedPolicyStatement, in);
        final var persistedAuthorizationPolicy = PersistenceService.get(rc).save(rc, authorizationPolicyPersistable);
        response.body.set(persistedAuthorizationPolicy);
        response.addSuccessResponseCode(rc, in);
    }
    
    /**
     * Adds MISSING_REQUIRED_FIELD under the field name policy when the input carries no policy.
     */
    public void validatePolicyField(RequestContext rc, AuthorizationPolicyUpdate.In in,
                                    Output.Buildable<AuthorizationPolicy> response) {
        if (Utils.isAnyNull(in.getAuthorizationPolicy())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD,
                    "policy");
        }
    }
    
    public void validateUniqueCheckForUpdate(RequestContext rc, AuthorizationPolicyUpdate.In in,
                                             Output.Buildable<AuthorizationPolicy> response) {
        // Looks up a policy whose name equals the requested name and flags a conflict only when it
        // has a different id: renaming policy A to a name already held by policy B adds
        // OTHER_EXISTING_RESOURCES_FOUND, while keeping A's own name finds A itself and passes.
        final QueryFilter<AuthorizationPolicy> filter = FilterOps.EQUAL.queryFilter(
                AuthorizationPolicy.FIELDS.name(), in.getName());
        final AuthorizationPolicy existing = AuthorizationPolicyManager.get(rc).findOne(rc, filter);
        if (existing != null && !existing.getId().equals(in.getAuthorizationPolicy().getId())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.OTHER_EXISTING_RESOURCES_FOUND,
                    "AuthorizationPolicy");
        }
    }
    
    @Override
    public Collection<HandlerStep<AuthorizationPolicyUpdate.In, AuthorizationPolicy>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<AuthorizationPolicyUpdate.In, AuthorizationPolicy>> getProcessingSteps() {
        return processingSteps;
    }
}
