/*
 * Handles a request to update one user-group policy statement. The validation steps run first and
 * check the operator, the left field and the right-hand parameters, reusing checks inherited from
 * PolicyStatementHandler. The single processing step then applies the input to the stored
 * statement and saves it. It returns the saved object as the response body.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.impl.policy.PolicyStatementHandler;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.user.UserGroupPolicyStatement;
import io.garnozo.platform.core.user.UserGroupPolicyStatementUpdate;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

@HandlerBinding(value = UserGroupPolicyStatementUpdate.In.class, service = "default")
public class UserGroupPolicyStatementUpdateHandler
        extends PolicyStatementHandler
        implements SteppableHandler<UserGroupPolicyStatementUpdate.In, UserGroupPolicyStatement> {

    /**
     * The checks run in this order: operator, left field, then the right-hand parameters.
     */
    private final List<HandlerStep<UserGroupPolicyStatementUpdate.In, UserGroupPolicyStatement>> validationSteps =
            List.of(
                    this::validateRequiredOp,
                    this::validateRequiredLeftField,
                    this::validateRightParms
            );

    /**
     * Only one processing step is needed, because validation has already vetted the input.
     */
    private final List<HandlerStep<UserGroupPolicyStatementUpdate.In, UserGroupPolicyStatement>> processingSteps =
            List.of(
                    this::doProcess
            );

    @Override
    public Collection<HandlerStep<UserGroupPolicyStatementUpdate.In, UserGroupPolicyStatement>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<UserGroupPolicyStatementUpdate.In, UserGroupPolicyStatement>> getProcessingSteps() {
        return processingSteps;
    }

    public void doProcess(RequestContext rc, UserGroupPolicyStatementUpdate.In in,
                          Output.Buildable<UserGroupPolicyStatement> response) {
        // Only the persistable form can be updated and saved; any other implementation casts to
        // null.
        UserGroupPolicyStatementPersistable persistable = Utils.castOrNull(in.getUserGroupPolicyStatement(),
                UserGroupPolicyStatementPersistable.class);

        // A statement that is not a persistable is reported as NOT_SUPPORTED against the
        // userGroupPolicyStatement field, and nothing is saved.
        if (persistable == null) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.NOT_SUPPORTED, "userGroupPolicyStatement");
            return;
        }

        // The input is copied onto the object before saving; otherwise the save would write the
        // old values.
        persistable.update(in);

        UserGroupPolicyStatementPersistable persistedUserGroupPolicyStatement = PersistenceService.get(rc).save(rc,
                persistable);

        // The body is the object returned by save rather than the local one, so it reflects
        // whatever the persistence layer set.
        response.body.set(persistedUserGroupPolicyStatement);
        response.addSuccessResponseCode(rc, in);
    }
}
