/*
 * Handles a request to create an authorization policy statement: it runs three validation steps
 * from PolicyStatementHandler (required op, required left field, right parameters), then one
 * processing step. That step builds a persistable from the input, saves it through the request's
 * PersistenceService, and puts the saved object in the response body with a success code.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authorization.AuthorizationPolicyStatement;
import io.garnozo.platform.core.authorization.AuthorizationPolicyStatementCreate;
import io.garnozo.platform.core.impl.policy.PolicyStatementHandler;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;

import java.util.Collection;
import java.util.List;

/**
 * The binding routes AuthorizationPolicyStatementCreate.In requests to this handler for the
 * default service.
 */
@HandlerBinding(
        service = "default",
        value = AuthorizationPolicyStatementCreate.In.class
)
public class AuthorizationPolicyStatementCreateHandler extends PolicyStatementHandler
        implements SteppableHandler<AuthorizationPolicyStatementCreate.In, AuthorizationPolicyStatement> {
    /**
     * The checks are inherited from PolicyStatementHandler and listed in this order.
     */
    private final List<HandlerStep<AuthorizationPolicyStatementCreate.In, AuthorizationPolicyStatement>> validationSteps = List.of(
            this::validateRequiredOp,
            this::validateRequiredLeftField,
            this::validateRightParms
    );
    private final List<HandlerStep<AuthorizationPolicyStatementCreate.In, AuthorizationPolicyStatement>> processingSteps = List.of(
            this::doProcess
    );

    @Override
    public Collection<HandlerStep<AuthorizationPolicyStatementCreate.In, AuthorizationPolicyStatement>>
    getValidationSteps() {

        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<AuthorizationPolicyStatementCreate.In, AuthorizationPolicyStatement>>
    getProcessingSteps() {
        return processingSteps;
    }

    /**
     * The body is set to the object returned by save, not to the one built on the line above.
     */
    public void doProcess(RequestContext rc, AuthorizationPolicyStatementCreate.In in, Output.Buildable<AuthorizationPolicyStatement> response) {
        AuthorizationPolicyStatementPersistable authorizationPolicyStatementPersistable = new AuthorizationPolicyStatementPersistable(in);
        AuthorizationPolicyStatementPersistable savedAuthorizationPolicyStatementPersistable =
                PersistenceService.get(rc).save(rc, authorizationPolicyStatementPersistable);
        response.body.set(savedAuthorizationPolicyStatementPersistable);
        // The success code is added only after the body is set, and only if save returned without
        // throwing.
        response.addSuccessResponseCode(rc, in);
    }
}
