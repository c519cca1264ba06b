/*
 * Wraps a function that computes a value from the request context and a policy parameter, so that
 * JavaValueFunctions can register it under a name and return it later.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.policy.PolicyParam;
import io.garnozo.platform.core.request.RequestContext;

import java.util.function.BiFunction;

public class JavaValueFunction<PP extends PolicyParam> {
    private final BiFunction<RequestContext, PP, Object> valueFunction;

    public JavaValueFunction(BiFunction<RequestContext, PP, Object> valueFunction) {
        this.valueFunction = valueFunction;
    }

    public BiFunction<RequestContext, PP, Object> getValueFunction() {
        return valueFunction;
    }
}
