/*
 * Declares the built-in authorization policies as interface constants. Each one is built with the
 * authorization resource type, a fixed instance id, the authorization policy type, an allow or
 * deny result and a statement, and is marked enabled. Every constant holds the result of ALL.add,
 * so building a constant also registers it in ALL. This happens when the interface is initialized,
 * in declaration order.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authorization.AuthorizationPolicy;
import io.garnozo.platform.core.impl.policy.PolicyTypes;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

public interface AuthorizationPolicies {

    ResourceType RT = ResourceTypes.AUTHORIZATION_POLICIES;

    /**
     * After initialization this holds the five policies below in declaration order. Their ids run
     * from "1" to "5" within RT.
     */
    ListCollector<AuthorizationPolicy> ALL = new ListCollector<>();
    /**
     * Allows a request whenever the statement matching any action holds.
     */
    AuthorizationPolicy UN_AUTHENTICATED_ACCESS = ALL.add(AuthorizationPolicyImpl.builder(RT, "1")
            .setPolicyType(PolicyTypes.AUTHORIZATION_POLICY)
            .setPolicyResult(AuthorizationResults.ALLOW)
            .setPolicyStatement(AuthorizationPolicyStatements.ANY_ACTION)
            .setEnabled(true)
            .build()
    );
    AuthorizationPolicy ANY_USER_ACCESS = ALL.add(AuthorizationPolicyImpl.builder(RT, "2")
            .setPolicyType(PolicyTypes.AUTHORIZATION_POLICY)
            .setPolicyResult(AuthorizationResults.ALLOW)
            .setPolicyStatement(AuthorizationPolicyStatements.ANY_USER)
            .setEnabled(true)
            .build()
    );
    /**
     * This is one of two deny entries. Its statement targets actions that are not reads, so a
     * matching request is refused instead of permitted.
     */
    AuthorizationPolicy READ_ONLY_ACCESS = ALL.add(AuthorizationPolicyImpl.builder(RT, "3")
            .setPolicyType(PolicyTypes.AUTHORIZATION_POLICY)
            .setPolicyResult(AuthorizationResults.DENY)
            .setPolicyStatement(AuthorizationPolicyStatements.NOT_READ_ACTION)
            .setEnabled(true)
            .build()
    );
    AuthorizationPolicy SYSTEM_ADMIN_ACCESS = ALL.add(AuthorizationPolicyImpl.builder(RT, "4")
            .setPolicyType(PolicyTypes.AUTHORIZATION_POLICY)
            .setPolicyResult(AuthorizationResults.ALLOW)
            .setPolicyStatement(AuthorizationPolicyStatements.SYSTEM_ADMIN_USERS)
            .setEnabled(true)
            .build()
    );
    /**
     * Denies a request when the statement about the production environment holds.
     */
    AuthorizationPolicy PROD_DENY = ALL.add(AuthorizationPolicyImpl.builder(RT, "5")
            .setPolicyType(PolicyTypes.AUTHORIZATION_POLICY)
            .setPolicyResult(AuthorizationResults.DENY)
            .setPolicyStatement(AuthorizationPolicyStatements.IS_PROD_ENVIRONMENT)
            .setEnabled(true)
            .build()
    );

}
