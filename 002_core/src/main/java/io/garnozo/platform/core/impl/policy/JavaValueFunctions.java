/*
 * Keeps a registry of named value functions in a shared static map. Each constant is created
 * through getOrCreateJavaValueFunction while the interface initializes, which registers it under
 * its name. find later resolves a stored name back to the raw function, for example when a
 * persisted policy field is evaluated.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.authentication.Authentication;
import io.garnozo.platform.core.authorization.AuthorizationPolicyParam;
import io.garnozo.platform.core.policy.PolicyParam;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.user.UserGroupPolicyParam;
import io.garnozo.platform.core.util.Optional2;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public interface JavaValueFunctions {
    Map<String, JavaValueFunction> javaValueFunctionMap = new HashMap<>();

    JavaValueFunction<AuthorizationPolicyParam> AUTHORIZED_USER = getOrCreateJavaValueFunction(
            "AUTHORIZED_USER", (c, p) -> Optional2.ofNullSafeCast(p, AuthorizationPolicyParam.class).map(AuthorizationPolicyParam::getAuthentication)
            .map(Authentication::getAuthorizedUser).get()
    );
    JavaValueFunction<UserGroupPolicyParam> USER = getOrCreateJavaValueFunction(
            "USER", (c, p) -> Optional2.ofNullSafeCast(p, UserGroupPolicyParam.class).map(UserGroupPolicyParam::getUser).get()
    );
    /**
     * Must stay declared after USER, because it reads USER's function and chains a second step
     * that takes the user name from its result.
     */
    JavaValueFunction<UserGroupPolicyParam> USER_NAME = getOrCreateJavaValueFunction(
            "USER_NAME", USER.getValueFunction().andThen(u -> Optional2.ofNullSafeCast(u, User.class).map(User::getUserName).get())
    );

    // Returns null when no value function is registered under the name
    static BiFunction<RequestContext, PolicyParam, Object> find(String name) {
        // The raw cast drops the parameter type, so the caller must pass the PolicyParam subtype
        // that the registered function expects.
        return (BiFunction) Optional2.<JavaValueFunction>ofNullSafe(javaValueFunctionMap.get(name)).map(JavaValueFunction::getValueFunction).get();
    }

    static <PP extends PolicyParam> JavaValueFunction<PP> getOrCreateJavaValueFunction(String name,
                                                                                       BiFunction<RequestContext, PP, Object> valueFunction) {
        // The first registration of a name wins: a second call with the same name returns the
        // existing entry, and the new function passed in is dropped.
        if (javaValueFunctionMap.containsKey(name)) {
            return javaValueFunctionMap.get(name);
        } else {
            JavaValueFunction<PP> javaValueFunction = new JavaValueFunction<>(valueFunction);
            javaValueFunctionMap.put(name, javaValueFunction);
            return javaValueFunction;
        }
    }
}
