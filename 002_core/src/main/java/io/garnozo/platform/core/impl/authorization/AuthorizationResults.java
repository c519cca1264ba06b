/*
 * Defines the three built-in authorization results, NONE, ALLOW and DENY, as interface constants
 * registered in ALL in declaration order with ids 1 to 3 and priorities 1 to 3. No result sets
 * both flags: NONE sets neither, ALLOW only allowed and DENY only denied.
 * AuthorizationResultManagerImpl serves ALL through a value repository after makeImmutableAndGet,
 * and init() forces these constants to be built.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authorization.AuthorizationResult;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.loader.LoadOnStartup;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

/**
 * Definitions of the default authorization results.
 *
 */
@LoadOnStartup
public interface AuthorizationResults {
    ResourceType RT = ResourceTypes.AUTHORIZATION_RESULTS;
    ListCollector<AuthorizationResult> ALL = new ListCollector<>();
    
    AuthorizationResult NONE = ALL.add(
            AuthorizationResultImpl.builder(RT, "1")
                    .setName("NONE")
                    .setAllowed(false)
                    .setDenied(false)
                    .setPriority(1)
                    .build());
    
    AuthorizationResult ALLOW = ALL.add(
            AuthorizationResultImpl.builder(RT, "2")
                    .setName("ALLOW")
                    .setAllowed(true)
                    .setDenied(false)
                    .setPriority(2)
                    .build());
    
    AuthorizationResult DENY = ALL.add(
            AuthorizationResultImpl.builder(RT, "3")
                    .setName("DENY")
                    .setAllowed(false)
                    .setDenied(true)
                    .setPriority(3)
                    .build());
    
    static void init() {
    }
}
