/*
 * Evaluates a list of policies against one parameter object and reports the first policy that
 * applies. A copy of the list is sorted by result priority, highest first. Each policy's statement
 * is then turned into a query filter by the statement manager and tested against the parameter.
 * The first match whose result is an authorization or user group result wins, and evaluated and
 * failed counts go to the metrics builder. A null or empty list gives null. A list with no winner
 * gives a result holding a null policy.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.authorization.AuthorizationResult;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.policy.Policy;
import io.garnozo.platform.core.policy.PolicyEvaluationResult;
import io.garnozo.platform.core.policy.PolicyManager;
import io.garnozo.platform.core.policy.PolicyParam;
import io.garnozo.platform.core.policy.PolicyResult;
import io.garnozo.platform.core.policy.PolicyService;
import io.garnozo.platform.core.policy.PolicyStatement;
import io.garnozo.platform.core.policy.PolicyStatementManager;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.user.UserGroupResult;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

@ServiceBinding(service = "default", value = PolicyService.class)
public class PolicyServiceImpl implements PolicyService {

    private static final Logger LOGGER = Logger.getLogger(PolicyServiceImpl.class);

    @Override
    public <P extends Policy, PS extends PolicyStatement<PP>, PP extends PolicyParam> PolicyEvaluationResult
    evaluatePolicies(RequestContext rc,
                     List<P> policies,
                     PP pp,
                     PolicyManager<P, PS, PP> pm,
                     PolicyStatementManager<PS, PP> psm,
                     boolean metrics) {
        var metricsBuilder = PolicyEvaluationResultImpl.MetricsBuilder.newBuilder(metrics);
        // Sorting a copy leaves the caller's list in its original order.
        var policiesList = policies == null ? null : new ArrayList<P>(policies);
        if (!Utils.isNullOrEmpty(policiesList)) {
            sortPolicies(rc, policiesList, pm);
            for (P policy : policiesList) {
                // Every visited policy counts as evaluated, including those later skipped for a
                // missing statement or an unsupported result.
                metricsBuilder.addEvaluatedCount(1);
                PS ps = pm.getPolicyStatement(rc, policy);
                // A policy without a statement is skipped without being counted as failed.
                if (ps == null) {
                    continue;
                }
                QueryFilter<PP> filter = psm.getFilterValue(rc, ps, pp);
                if (filter.matches(rc, pp)) {
                    PolicyResult foundResult = pm.getPolicyResult(rc, policy);
                    // Keeps the found result only if it is an AuthorizationResult or a
                    // UserGroupResult; any other type leaves null.
                    PolicyResult policyResult = Optional2.of(foundResult)
                            .mapFirstNonNull(
                                    r -> Utils.castOrNull(r, AuthorizationResult.class),
                                    r -> Utils.castOrNull(r, UserGroupResult.class))
                            .get();
                    // An unsupported result is logged and skipped, so a later, lower-priority
                    // policy can still win. It is not counted as failed.
                    if (policyResult == null) {
                        LOGGER.warn("Unsupported policy found policy = %s, result = %s", policy, foundResult);
                        continue;
                    }
                    LOGGER.trace(rc, "Policy = %s result = %s ", policy, policyResult);
                    // Returns the matching policy itself. The caller resolves its result through
                    // the policy manager.
                    return new PolicyEvaluationResultImpl<>(policy, metricsBuilder);
                } else {
                    metricsBuilder.addFailedPolicyCount(1);
                }
            }
            return new PolicyEvaluationResultImpl<>(null, metricsBuilder);
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    private <P extends Policy> void sortPolicies(RequestContext rc, List<P> policies, PolicyManager pm) {
        // The comparator puts p2 before p1, which gives descending priority. Priorities 1, 5 and a
        // missing result sort as missing (Integer.MAX_VALUE), then 5, then 1. Each comparison
        // resolves the results again through the manager.
        policies
                .sort((p1, p2) -> Integer.compare(
                        Utils.applyOr(p2, p -> priorityOf(rc, p, pm), Integer.MAX_VALUE),
                        Utils.applyOr(p1, p -> priorityOf(rc, p, pm), Integer.MAX_VALUE)));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private int priorityOf(RequestContext rc, Policy policy, PolicyManager pm) {
        PolicyResult result = pm.getPolicyResult(rc, policy);
        // A missing result gets Integer.MAX_VALUE, which places such policies ahead of every real
        // priority.
        return result == null ? Integer.MAX_VALUE : result.getPriority();
    }

}
