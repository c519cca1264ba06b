/*
 * Adapts a two-argument function into a provisioning write step. The nested implementation first
 * narrows the incoming resource through a cast function, and applies the function to that resource
 * and the previously visited value only when the cast gives a non-null result. The context,
 * resource count and request are accepted but not used.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.request.RequestContext;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface WriteFunction <R extends ProvisioningResource, T> {
  T writeValue(RequestContext rc, T visited, R resource, int resourceCount, ProvisioningRequest request);

  class Impl<R extends ProvisioningResource, T> implements WriteFunction<R, T> {

    private final BiFunction<R, T, T> function;

    private final Function<R, R> resourceCastFunction;

    public Impl(BiFunction<R, T, T> function,
                Function<R, R> resourceCastFunction) {
      this.function = function;
      this.resourceCastFunction = resourceCastFunction;
    }

    @Override
    public T writeValue(RequestContext rc, T visited, R resource, int resourceCount,
                        ProvisioningRequest request) {
      R persistable = resourceCastFunction.apply(resource);
      // A null from the cast function means this write does not apply, so null is returned instead
      // of the visited value.
      if (persistable != null) {
        return function.apply(persistable, visited);
      }
      return null;
    }
  }
}
