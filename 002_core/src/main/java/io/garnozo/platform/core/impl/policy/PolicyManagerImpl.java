/*
 * Gathers the policies that apply to a set of policyables and resolves each policy's result,
 * statement and type. The collection lookups loop over the policyables and delegate each one to
 * the single-policyable getPolicies overload of the interface. The all-policies variant also adds
 * policies found through each policyable's super policyables. A result id is resolved against
 * authorization results first and user group results second. Statement and type are read straight
 * from PolicyImpl fields.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.authorization.AuthorizationResultManager;
import io.garnozo.platform.core.policy.Policy;
import io.garnozo.platform.core.policy.PolicyManager;
import io.garnozo.platform.core.policy.PolicyParam;
import io.garnozo.platform.core.policy.PolicyResult;
import io.garnozo.platform.core.policy.PolicyStatement;
import io.garnozo.platform.core.policy.PolicyType;
import io.garnozo.platform.core.policy.Policyable;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.user.UserGroupResultManager;
import io.garnozo.platform.core.util.Optional2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class PolicyManagerImpl<P extends Policy, PS extends PolicyStatement<PP>, PP extends PolicyParam>
        implements PolicyManager<P, PS, PP> {

    @Override
    public List<P> getPolicies(RequestContext rc, Collection<Policyable> policyables, Boolean active) {
        return getPolicies(rc, policyables, active, false);
    }

    /**
     * A null collection gives null, not an empty list. Null entries are skipped. Results are
     * appended in input order, each policyable's own policies before its super policies, and
     * duplicates are not removed.
     */
    private List<P> getPolicies(RequestContext rc, Collection<Policyable> policyables, Boolean active, boolean includeSuper) {
        if (policyables == null) {
            return null;
        }
        ArrayList<P> policies = new ArrayList<>();
        for (Policyable policyable : policyables) {
            if (policyable == null) {
                continue;
            }
            var values = getPolicies(rc, policyable, active);
            if (values != null) {
                policies.addAll(values);
            }
            if (includeSuper) {
                // This call resolves to the public three-argument overload, which passes
                // includeSuper false. Super policyables are therefore queried with active true,
                // and their own supers are not followed, so only direct parents contribute.
                var superValues = getPolicies(rc, (Collection<Policyable>) policyable.getSuperPolicyables(rc), true);
                if (superValues != null) {
                    policies.addAll(superValues);
                }
            }
        }
        return policies;
    }

    @Override
    public List<P> getAllPolicies(RequestContext rc, Collection<Policyable> policyable) {
        // Passes null for active on the given policyables, while their super policyables are still
        // queried with true.
        return getPolicies(rc, policyable, null, true);
    }

    @Override
    public PolicyResult getPolicyResult(RequestContext rc, P policy) {
        // The id is looked up by name or id in AuthorizationResultManager. Only when that gives
        // null is UserGroupResultManager tried.
        return Optional2.ofNullSafe(policy)
                .map(Policy::getPolicyResultId)
                .mapFirstNonNull(
                        i -> AuthorizationResultManager.get(rc).getByNameOrId(rc, i),
                        i -> UserGroupResultManager.get(rc).getByNameOrId(rc, i))
                .get();
    }

    @Override
    public PS getPolicyStatement(RequestContext rc, P policy) {
        // Only a PolicyImpl carries a statement here, so any other Policy, or null, yields null.
        // The cast to PS is unchecked.
        if (policy instanceof PolicyImpl) {
            return (PS) Optional2.ofNullSafeCast(policy, PolicyImpl.class)
                    .map(PolicyImpl::getPolicyStatement)
                    .get();
        }
        return null;
    }

    @Override
    public PolicyType getPolicyType(RequestContext rc, P policy) {
        return Optional2.ofNullSafeCast(policy, PolicyImpl.class)
                .map(PolicyImpl::getPolicyType)
                .get();
    }

}
