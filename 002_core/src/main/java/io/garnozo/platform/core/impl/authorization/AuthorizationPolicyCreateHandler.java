/*
 * Creates an authorization policy. Validation reuses the shared checks: a name is present, no
 * stored policy already has that name, and a statement is present. Processing first sends the
 * nested statement request through InputHandler, so its own handler builds the statement. The
 * resulting statement and the request are then wrapped in a new persistable policy. That policy is
 * saved, and the saved copy is placed in the response body.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authorization.AuthorizationPolicy;
import io.garnozo.platform.core.authorization.AuthorizationPolicyCreate;
import io.garnozo.platform.core.authorization.AuthorizationPolicyStatement;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;

import java.util.Collection;
import java.util.List;

@HandlerBinding(service = "default", value = AuthorizationPolicyCreate.In.class)
public class AuthorizationPolicyCreateHandler extends AbstractAuthorizationPolicyHandler implements SteppableHandler<AuthorizationPolicyCreate.In, AuthorizationPolicy> {

    /**
     * Steps are listed in this order: name presence, name uniqueness, then statement presence.
     */
    private final List<HandlerStep<AuthorizationPolicyCreate.In, AuthorizationPolicy>> validationSteps = List.of(
            this::validate,
            this::validateUniqueCheck,
            this::validateStatement
    );

    private final List<HandlerStep<AuthorizationPolicyCreate.In, AuthorizationPolicy>> processingSteps = List.of(
            this::doProcess
    );

    public void doProcess(RequestContext rc, AuthorizationPolicyCreate.In in, Output.Buildable<AuthorizationPolicy> response) {
        Output<AuthorizationPolicyStatement> policyStatementOutput =
                InputHandler.handle(rc, in.getAuthorizationPolicyStatement());
        // A null output adds only a generic failure code. An output without a body passes its own
        // response codes through, so the caller sees why the statement failed. In both cases the
        // handler returns before anything is saved.
        if (policyStatementOutput == null) {
            response.addFailureResponseCode(rc, in);
            return;
        } else if (policyStatementOutput.getBody() == null) {
            response.addResponseCodes(policyStatementOutput.getResponseHeader().getResponseCodes());
            return;
        }
        // Precondition: the statement handler must return an
        // AuthorizationPolicyStatementPersistable, or this cast throws ClassCastException.
        AuthorizationPolicyStatementPersistable policyStatementPersistable = (AuthorizationPolicyStatementPersistable) policyStatementOutput.getBody();
        // The new policy takes its statement from the saved or built statement output, not from
        // the raw statement request.
        AuthorizationPolicyPersistable policyPersistable = new AuthorizationPolicyPersistable(policyStatementPersistable, in);
        AuthorizationPolicyPersistable policyPersisted = PersistenceService.get(rc)
                .save(rc, policyPersistable);
        response.body.set(policyPersisted);
        response.addSuccessResponseCode(rc, in);
    }

    @Override
    public Collection<HandlerStep<AuthorizationPolicyCreate.In, AuthorizationPolicy>> getValidationSteps() {
        return this.validationSteps;
    }

    @Override
    public Collection<HandlerStep<AuthorizationPolicyCreate.In, AuthorizationPolicy>> getProcessingSteps() {
        return this.processingSteps;
    }
}
