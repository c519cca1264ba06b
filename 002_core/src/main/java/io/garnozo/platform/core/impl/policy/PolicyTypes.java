/*
 * Registers the built-in policy types as interface constants, adding each one to ALL in
 * declaration order when the interface is initialized; PolicyTypeManagerImpl later exposes ALL
 * through a value repository.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.loader.LoadOnStartup;
import io.garnozo.platform.core.policy.PolicyType;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

@LoadOnStartup
public interface PolicyTypes {
  ResourceType RT = ResourceTypes.POLICY_TYPES;

  ListCollector<PolicyType> ALL = new ListCollector<>();

  PolicyType AUTHORIZATION_POLICY = ALL.add(PolicyTypeImpl.builder(RT, "1")
      .setName("authorizationPolicy")
      .build());

  PolicyType USER_GROUP_POLICY = ALL.add(PolicyTypeImpl.builder(RT, "2")
      .setName("userGroupPolicy")
      .build(), true);

  /**
   * The body is empty; invoking this static method initializes the interface, which runs the
   * constant initializers above.
   */
  static void init() {

  }
}
