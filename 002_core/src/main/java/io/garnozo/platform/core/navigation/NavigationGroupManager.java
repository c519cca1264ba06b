/*
 * Resource manager for navigation groups, looked up per request through its binding key and tied
 * to the group field descriptor.
 */
package io.garnozo.platform.core.navigation;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface NavigationGroupManager extends ResourceManager<NavigationGroup> {

        /**
         * Key that ResourceManagers.get uses to find the implementation bound to this interface.
         */
        public static final BindingType<NavigationGroupManager> BINDING = BindingType.of(NavigationGroupManager.class);

        /**
         * Static lookup, so callers need only the request context; what comes back depends on what
         * is bound under BINDING.
         */
        public static NavigationGroupManager get(final RequestContext rc) {
                return ResourceManagers.get(rc, NavigationGroupManager.BINDING);
        }

        /**
         * Returns the shared NavigationGroup.FIELDS singleton, so implementations need not
         * override it.
         */
        @Override
        default NavigationGroup.Fields<NavigationGroup> getFields() {
                return NavigationGroup.FIELDS;
        }

}
