/*
 * Request context that also returns the implementation bound to a given binding type.
 */
package io.garnozo.platform.core.request;

import io.garnozo.platform.core.util.BiBindingType;

public interface TestRequestContext extends RequestContext {
    <I, T> I getBindingImpl(BiBindingType<I, T> bindingType);
}
