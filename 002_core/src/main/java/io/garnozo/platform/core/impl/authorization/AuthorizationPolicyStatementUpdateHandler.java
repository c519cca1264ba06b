/*
 * Handles requests to update an existing authorization policy statement by applying the input to
 * the persistable form of the statement and saving it. The inherited validateRequiredOp,
 * validateRequiredLeftField and validateRightParms checks are the validation steps, and doProcess
 * is the single processing step. Both lists are built once per handler instance and returned as is
 * by the two getters.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authorization.AuthorizationPolicyStatement;
import io.garnozo.platform.core.authorization.AuthorizationPolicyStatementUpdate;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.impl.policy.PolicyStatementHandler;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

/**
 * Updates a registered authorization policy statement.
 *
 */
@HandlerBinding(service = "default", value = AuthorizationPolicyStatementUpdate.In.class)
public class AuthorizationPolicyStatementUpdateHandler extends PolicyStatementHandler
        implements SteppableHandler<AuthorizationPolicyStatementUpdate.In, AuthorizationPolicyStatement> {
    /**
     * The order of this immutable list is the order in which the three inherited checks are
     * returned as validation steps.
     */
    private final List<HandlerStep<AuthorizationPolicyStatementUpdate.In, AuthorizationPolicyStatement>> validationSteps =
            List.of(this::validateRequiredOp, this::validateRequiredLeftField, this::validateRightParms);
    private final List<HandlerStep<AuthorizationPolicyStatementUpdate.In, AuthorizationPolicyStatement>> processingSteps =
            List.of(this::doProcess);
    
    @Override
    public Collection<HandlerStep<AuthorizationPolicyStatementUpdate.In, AuthorizationPolicyStatement>>
    getValidationSteps() {
        return validationSteps;
    }
    
    @Override
    public Collection<HandlerStep<AuthorizationPolicyStatementUpdate.In, AuthorizationPolicyStatement>>
    getProcessingSteps() {
        return processingSteps;
    }
    
    /**
     * Processes the request.
     *
     * @param rc the context of the request.
     * @param in the input object.
     * @param response the response buildable.
     */
    public void doProcess(RequestContext rc, AuthorizationPolicyStatementUpdate.In in,
                          Output.Buildable<AuthorizationPolicyStatement> response) {
        // Only statements whose runtime type is AuthorizationPolicyStatementPersistable can be
        // changed; any other input statement yields null here and is rejected below as
        // NOT_SUPPORTED against the authorizationPolicyStatement field, with nothing saved.
        final var persistable = Utils.castOrNull(in.getAuthorizationPolicyStatement(),
                AuthorizationPolicyStatementPersistable.class);
        if (persistable == null) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.NOT_SUPPORTED,
                    "authorizationPolicyStatement");
            return;
        }
        // The statement is modified in place from the input before saving, and the value returned
        // by the persistence service, not the input object, becomes the response body.
        persistable.update(in);
        var persistedAuthorizationPolicyStatement = PersistenceService.get(rc)
                .save(rc, persistable);
        response.body.set(persistedAuthorizationPolicyStatement);
        response.addSuccessResponseCode(rc, in);
    }
}
