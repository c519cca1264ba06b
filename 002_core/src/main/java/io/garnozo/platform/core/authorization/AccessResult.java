/*
 * Carries the outcome of an authorization check: the deciding policy, its result, and the policies
 * gathered along the way. The static helpers treat a null result as neither allowed nor denied.
 * Impl can fold two results into one, keeping the second's decision and gathering both results'
 * policies.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.impl.authorization.AuthorizationResults;
import io.garnozo.platform.core.policy.PolicyResult;
import io.garnozo.platform.core.util.CollectionJoiner;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;
import java.util.Collections;

public interface AccessResult {
	/**
	 * Empty result: no policy, no gathered policies, and the NONE authorization result.
	 */
	public AccessResult NONE = new AccessResult.Impl(null, AuthorizationResults.NONE);

	public Collection<AuthorizationPolicy> getPolicies();

	public AuthorizationPolicy getPolicy();

	public AuthorizationResult getAuthorizationResult();

	/**
	 * A null accessResult gives false. Impl results never hold a null authorization result, so the
	 * chained call is safe for them.
	 */
	public static boolean isAccessAllowed(AccessResult accessResult) {
		return Optional2.ofNullSafe(accessResult).map(r -> r.getAuthorizationResult().isAllowed()).orElse(false);
	}

	public static boolean isAccessDenied(AccessResult accessResult) {
		return Optional2.ofNullSafe(accessResult).map(r -> r.getAuthorizationResult().isDenied()).orElse(false);
	}

	public class Impl implements AccessResult {
		private final AuthorizationPolicy policy;
		private final Collection<AuthorizationPolicy> policies;
		private final AuthorizationResult authorizationResult;

		/**
		 * Both arguments must be non-null. The joined policies are added as result1's policies,
		 * then result1's own policy, then result2's policies; the deciding policy and result come
		 * from result2. Example: result1 (policies [A], policy B) and result2 (policies [C],
		 * policy D) give policies A, B, C with policy D.
		 */
		public Impl(AccessResult result1, AccessResult result2) {
			this(new CollectionJoiner().add(result1.getPolicies()).add(result1.getPolicy()).add(result2.getPolicies()).get(), result2.getPolicy(), result2.getAuthorizationResult());
		}

		public Impl(AuthorizationPolicy policy, PolicyResult authorizationResult) {
			this(null, policy, authorizationResult);
		}

		public Impl(Collection<AuthorizationPolicy> policies, AuthorizationPolicy policy, PolicyResult authorizationResult) {
			this.policy = policy;
			// Only a PolicyResult that is an AuthorizationResult is kept; null or any other kind
			// falls back to AuthorizationResults.NONE.
			this.authorizationResult = Optional2.ofNullSafeCast(authorizationResult, AuthorizationResult.class).orElse(AuthorizationResults.NONE);
			// Exposed as a read-only view. A null collection stays null, which is what the
			// two-argument constructor produces, so getPolicies callers must handle null.
			this.policies = policies != null ? Collections.unmodifiableCollection(policies) : null;
		}

		@Override
		public AuthorizationPolicy getPolicy() {
			return policy;
		}

		@Override
		public AuthorizationResult getAuthorizationResult() {
			return authorizationResult;
		}

		@Override
		public Collection<AuthorizationPolicy> getPolicies() {
			return policies;
		}
	}

}
