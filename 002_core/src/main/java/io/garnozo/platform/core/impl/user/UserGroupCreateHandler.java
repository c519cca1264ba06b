/*
 * Creates a user group in two phases. The validation steps check the name, the name's uniqueness
 * and the presence of a policy statement. The single processing step then runs the nested
 * statement input through the input-handler mechanism and saves a group that refers to the
 * resulting statement. Both step lists are built once per handler instance, and the getters return
 * them as they are.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.user.UserGroup;
import io.garnozo.platform.core.user.UserGroupCreate;
import io.garnozo.platform.core.user.UserGroupPolicyStatement;

import java.util.Collection;
import java.util.List;

@HandlerBinding(service = "default", value = UserGroupCreate.In.class)
public class UserGroupCreateHandler
        extends AbstractUserGroupHandler
        implements SteppableHandler<UserGroupCreate.In, UserGroup> {

    private final List<HandlerStep<UserGroupCreate.In, UserGroup>> validationSteps = List.of(
            this::validate,
            this::validateUniqueCheck,
            this::validateStatement
    );

    private final List<HandlerStep<UserGroupCreate.In, UserGroup>> processingSteps = List.of(
            this::doProcess
    );

    @Override
    public Collection<HandlerStep<UserGroupCreate.In, UserGroup>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<UserGroupCreate.In, UserGroup>> getProcessingSteps() {
        return processingSteps;
    }

    public void doProcess(RequestContext rc, UserGroupCreate.In in, Output.Buildable<UserGroup> response) {


        // The nested statement is handled before the group exists, because the group is built
        // around the statement persistable it returns.
        Output<UserGroupPolicyStatement> policyStatementOutput = InputHandler.handle(rc, in.getUserGroupPolicyStatement());
        if (policyStatementOutput == null){
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.INSTANCE_CREATE_FAIL, "User Group Policy Statement");
            return;
        }
        // An output without a body is treated as a nested failure. Its response codes are copied
        // onto this response so the caller sees why, and no group is saved.
        if (policyStatementOutput.getBody() == null) {
            response.addResponseCodes(policyStatementOutput.getResponseHeader().getResponseCodes());
            return;
        }
        // The cast depends on the nested handler putting the statement persistable itself in the
        // body, as the statement create handler does.
        UserGroupPolicyStatementPersistable policyStatementPersistable = (UserGroupPolicyStatementPersistable) policyStatementOutput.getBody();

        UserGroupPersistable userGroupPersistable = new UserGroupPersistable(policyStatementPersistable, in);

        // The instance returned by save, not the one built above, is what goes into the body.
        UserGroupPersistable persistedUserGroup = PersistenceService.get(rc).save(rc, userGroupPersistable);

        response.body.set(persistedUserGroup);
        response.addSuccessResponseCode(rc, in);
    }
}
