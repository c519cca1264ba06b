/*
 * Supplies the user-group details to the generic policy manager. It gives the class that groups
 * are stored as, and a statement lookup that falls back to the statement manager, by the group's
 * stored statement id, when the inherited lookup returns null.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.policy.PolicyManagerImpl;
import io.garnozo.platform.core.policy.Policyable;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.user.UserGroup;
import io.garnozo.platform.core.user.UserGroupManager;
import io.garnozo.platform.core.user.UserGroupPolicyParam;
import io.garnozo.platform.core.user.UserGroupPolicyStatement;
import io.garnozo.platform.core.user.UserGroupPolicyStatementManager;

import java.util.List;

@ResourceManagerBinding(service = "default", value = UserGroupManager.class)
public class UserGroupManagerImpl
        extends PolicyManagerImpl<UserGroup, UserGroupPolicyStatement, UserGroupPolicyParam>
        implements UserGroupManager {

    @Override
    public Class<UserGroupPersistable> getPersistableClass() {
        return UserGroupPersistable.class;
    }

    @Override
    public List<UserGroup> getPolicies(RequestContext rc, Policyable policyable, Boolean enabled) {
        return null;
    }

    @Override
    public UserGroupPolicyStatement getPolicyStatement(RequestContext rc, UserGroup policy) {

        // The inherited lookup is tried first, and any non-null result from it is used without
        // consulting the statement manager.
        UserGroupPolicyStatement statement = super.getPolicyStatement(rc, policy);
        if (statement != null) {
            return statement;
        }

        // Fallback fetch by the id stored in the group's policyStatementId column.
        return UserGroupPolicyStatementManager.get(rc).getResource(rc, policy.getPolicyStatementId());
    }
}
