package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.policy.Policy;
import io.garnozo.platform.core.policy.Policyable;

import java.util.Collection;

/**
 * Interface for java.lang.Object types that can have policies
 */
public interface JavaPolicyable extends Policyable {
    /**
     * Policies that apply to this Java object.
     */
    Collection<Policy> getPolicies();
}
