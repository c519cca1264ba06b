/*
 * Decides whether a user belongs to a user group by evaluating the group's policy statements with
 * that user as the parameter. It also lists a group's members by running that same check on each
 * user the UserManager returns. A null result along the way means the user is left out and is not
 * treated as an error.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.policy.PolicyEvaluationResult;
import io.garnozo.platform.core.policy.PolicyService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.user.MembershipResult;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.user.UserGroup;
import io.garnozo.platform.core.user.UserGroupManager;
import io.garnozo.platform.core.user.UserGroupPolicyParam;
import io.garnozo.platform.core.user.UserGroupPolicyStatementManager;
import io.garnozo.platform.core.user.UserGroupService;
import io.garnozo.platform.core.user.UserManager;
import io.garnozo.platform.core.util.NUtils;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@ServiceBinding(value = UserGroupService.class, service = "default")
public class UserGroupServiceImpl
        implements UserGroupService {

    private static final Logger LOGGER = Logger.getLogger(UserGroupServiceImpl.class);

    @Override
    public MembershipResult evaluateMembership(RequestContext rc,
                                               UserGroup userGroup,
                                               User user) {
        // Logged before the null check, so calls with null inputs are traced as well.
        LOGGER.trace(rc, "Checking membership for userGroup = %s, user = %s", userGroup, user);

        // Returns null, not a negative result, when either argument is null.
        if (Utils.isAnyNull(userGroup, user)) {
            return null;
        }

        UserGroupManager policyManager = UserGroupManager.get(rc);
        UserGroupPolicyStatementManager policyStatementManager = UserGroupPolicyStatementManager.get(rc);
        // The user is wrapped as the parameter that the statements' fields read their values from.
        UserGroupPolicyParam params = new UserGroupPolicyParamImpl(user);

        // Only this one group is evaluated, together with its statement manager.
        PolicyEvaluationResult<UserGroup> result =
                PolicyService.get(rc).evaluatePolicies(rc, List.of(userGroup), params, policyManager,
                        policyStatementManager, true);
        // A null evaluation result gives a null policy, which is still handed to getPolicyResult.
        UserGroup policy = NUtils.mapOrNull(result, PolicyEvaluationResult::getResultPolicy);
        return new MembershipResult.Impl(policyManager.getPolicyResult(rc, policy));
    }

    @Override
    public Collection<User> getUsers(RequestContext rc,
                                     UserGroup userGroup) {
        if (userGroup == null) {
            return null;
        }
        // All the users the UserManager serves (the built-in ones, then the identity application's)
        // are evaluated against the group.
        Collection<User> users = UserManager.get(rc).getAll(rc, null);
        // Delegates to the overload that handles an empty user list.
        return getUsers(rc, users, userGroup);
    }

    private Collection<User> getUsers(RequestContext rc,
                                      Collection<User> users,
                                      UserGroup userGroup) {
        if (userGroup == null) {
            return null;
        }
        // Null or empty users give an empty list rather than null.
        if (Utils.isNullOrEmpty(users)) {
            return Collections.EMPTY_LIST;
        }
        // A null from the filter is also turned into an empty list.
        return Optional2.ofNullSafe(filterUsersInUserGroup(rc, userGroup, users))
                .orElse(Collections.EMPTY_LIST);
    }

    /**
     * Package-private and returns null on bad input; callers in this class map that null to an
     * empty list.
     */
    Collection<User> filterUsersInUserGroup(RequestContext rc,
                                                   UserGroup userGroup,
                                                   Collection<User> users) {
        if (userGroup == null || Utils.isNullOrEmpty(users)) {
            return null;
        }
        List<User> memberList = new ArrayList<>();
        // Each user gets a full evaluation; users whose result is null or not a member are
        // skipped, and member order follows input order.
        users.forEach(u -> Optional2.ofNullSafe(evaluateMembership(rc, userGroup, u))
                .accept(r -> {
                    if (MembershipResult.isMember(r)) {
                        memberList.add(u);
                    }
                }));

        return memberList;
    }
}
