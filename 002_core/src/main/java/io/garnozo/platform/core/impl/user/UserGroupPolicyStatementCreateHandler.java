/*
 * Creates a user-group policy statement. Three validation steps from the policy-statement base
 * check the operator, the left field and the right-hand parameters. One processing step then
 * builds a persistable from the request and saves it. The body set here is the saved persistable
 * itself, which matches the cast the group create handler applies to a nested statement's output.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.policy.PolicyStatementHandler;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.user.UserGroupPolicyStatement;
import io.garnozo.platform.core.user.UserGroupPolicyStatementCreate;

import java.util.Collection;
import java.util.List;

@HandlerBinding(service = "default", value = UserGroupPolicyStatementCreate.In.class)
public class UserGroupPolicyStatementCreateHandler
        extends PolicyStatementHandler
        implements SteppableHandler<UserGroupPolicyStatementCreate.In, UserGroupPolicyStatement> {

    /**
     * These are inherited checks, listed in the order they appear here. Processing is registered
     * separately as its own step list.
     */
    private final List<HandlerStep<UserGroupPolicyStatementCreate.In, UserGroupPolicyStatement>> validationSteps = List.of(
            this::validateRequiredOp,
            this::validateRequiredLeftField,
            this::validateRightParms
    );

    private final List<HandlerStep<UserGroupPolicyStatementCreate.In, UserGroupPolicyStatement>> processingSteps = List.of(
            this::doProcess
    );

    @Override
    public Collection<HandlerStep<UserGroupPolicyStatementCreate.In, UserGroupPolicyStatement>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<UserGroupPolicyStatementCreate.In, UserGroupPolicyStatement>> getProcessingSteps() {
        return processingSteps;
    }

    public void doProcess(RequestContext rc, UserGroupPolicyStatementCreate.In in, Output.Buildable<UserGroupPolicyStatement> response) {

        UserGroupPolicyStatementPersistable userGroupPolicyStatementPersistable = new UserGroupPolicyStatementPersistable(in);

        // The instance returned by save is the one placed in the response body, so callers receive
        // the stored form.
        UserGroupPolicyStatementPersistable savedUserGroupPolicyStatementPersistable = PersistenceService.get(rc).save(rc, userGroupPolicyStatementPersistable);

        response.body.set(savedUserGroupPolicyStatementPersistable);
        response.addSuccessResponseCode(rc, in);
    }
}
