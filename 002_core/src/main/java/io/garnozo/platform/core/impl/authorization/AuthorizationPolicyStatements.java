/*
 * Defines the built-in authorization policy statements as interface constants, each built with a
 * distinct instance id under the AUTHORIZATION_POLICY_STATEMENTS resource type and registered in
 * ALL as it is initialized. The statements test the authenticated user, the processing action and
 * its type, the user name and the current environment with policy operators. Interface fields
 * initialize in textual order, so RT and ALL must stay above the constants that use them, and
 * calling the empty init() makes that initialization run.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authorization.AuthorizationPolicyStatement;
import io.garnozo.platform.core.impl.action.ActionTypes;
import io.garnozo.platform.core.impl.environment.Environments;
import io.garnozo.platform.core.impl.policy.PolicyFieldValue;
import io.garnozo.platform.core.impl.policy.PolicyOps;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.loader.LoadOnStartup;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

import java.util.Collection;
import java.util.Set;

@LoadOnStartup
public interface AuthorizationPolicyStatements {
    ResourceType RT = ResourceTypes.AUTHORIZATION_POLICY_STATEMENTS;
    
    ListCollector<AuthorizationPolicyStatement> ALL = new ListCollector<>();
    
    AuthorizationPolicyStatement ANY_USER = ALL.add(
            AuthorizationPolicyStatementImpl.builder(RT, "1")
                    .setLeftField(AuthorizationPolicyFields.AUTHENTICATED_USER)
                    .setOp(PolicyOps.NOT_NULL)
                    .build());
    
    AuthorizationPolicyStatement NOT_READ_ACTION = ALL.add(
            AuthorizationPolicyStatementImpl.builder(RT, "2")
                    .setLeftField(AuthorizationPolicyFields.PROCESSING_ACTION_TYPE)
                    .setOp(PolicyOps.NOT_EQUAL)
                    .setRightField(PolicyFieldValue.of(ActionTypes.Enum.READ))
                    .build());
    
    AuthorizationPolicyStatement ANY_ACTION = ALL.add(
            AuthorizationPolicyStatementImpl.builder(RT, "3")
                    .setLeftField(AuthorizationPolicyFields.PROCESSING_ACTION)
                    .setOp(PolicyOps.NOT_NULL)
                    .build());
    
    /**
     * Compares the authenticated user name with EQ_OR_CONTAINS against a fixed set of five names,
     * built through the helper below so the same statement shape can be reused with another id and
     * name set.
     */
    AuthorizationPolicyStatement SYSTEM_ADMIN_USERS = ALL.add(userGroupStatement("4", Set.of("rgw_root",
            "ran_root", "raz_root", "ria_root", "ryns_root")));
    
    AuthorizationPolicyStatement IS_PROD_ENVIRONMENT = ALL.add(AuthorizationPolicyStatementImpl.builder(RT, "5")
            .setLeftField(AuthorizationPolicyFields.CURRENT_ENVIRONMENT)
            .setOp(PolicyOps.EQUAL)
            .setRightField(PolicyFieldValue.of(Environments.Enum.PROD))
            .build());
    
    private static AuthorizationPolicyStatement userGroupStatement(final String instanceId,
                                                                   final Collection<String> userNames) {
        return AuthorizationPolicyStatementImpl.builder(RT, instanceId)
                .setLeftField(AuthorizationPolicyFields.AUTHENTICATED_USER_NAME)
                .setOp(PolicyOps.EQ_OR_CONTAINS)
                .setRightField(PolicyFieldValue.of(userNames))
                .build();
    }
    
    /**
     * Invoking this static interface method initializes the interface, which builds every constant
     * above and fills ALL before it is read.
     */
    static void init() {}
}
