/*
 * Manager for one policy subtype. Its type parameters tie the policy to its statement and
 * parameter types, and it looks up policies for policyables plus each policy's result, statement
 * and type.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;

import java.util.Collection;
import java.util.List;

public interface PolicyManager<
        P extends Policy,
        PS extends PolicyStatement<PP>,
        PP extends PolicyParam>
        extends ResourceManager<P> {

	/**
	 * Returns null by default, so callers must expect no "none" result unless an implementation
	 * overrides this.
	 */
	public default PolicyResult getNoneResult(RequestContext rc) {
		return null;
	}

	/**
	 * Passes active as true.
	 */
	public default List<P> getActivePolicies(RequestContext rc, Policyable policyable) {
		return getPolicies(rc, policyable, true);
	}

	/**
	 * Wraps the single policyable with List.of, which throws NullPointerException for a null
	 * policyable.
	 */
	public default List<P> getPolicies(RequestContext rc, Policyable policyable, Boolean active) {
		return getPolicies(rc, List.of(policyable), active);
	}

	public List<P> getPolicies(RequestContext rc, Collection<Policyable> policyable,
	        Boolean active);

	public List<P> getAllPolicies(RequestContext rc, Collection<Policyable> policyable);

	public PolicyResult getPolicyResult(RequestContext rc, P policy);

	public PS getPolicyStatement(RequestContext rc, P policy);

	public PolicyType getPolicyType(RequestContext rc, P policy);

}
