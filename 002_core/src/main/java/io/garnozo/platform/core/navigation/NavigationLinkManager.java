/*
 * Resource manager for navigation links, looked up per request through its binding key and tied to
 * the link field descriptor.
 */
package io.garnozo.platform.core.navigation;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface NavigationLinkManager extends ResourceManager<NavigationLink> {

        /**
         * Key that ResourceManagers.get uses to find the implementation bound to this interface.
         */
        public static final BindingType<NavigationLinkManager> BINDING = BindingType.of(NavigationLinkManager.class);

        /**
         * Static lookup from the request context; what comes back depends on what is bound under
         * BINDING.
         */
        public static NavigationLinkManager get(final RequestContext rc) {
                return ResourceManagers.get(rc, NavigationLinkManager.BINDING);
        }

        /**
         * Returns the shared NavigationLink.FIELDS singleton, so implementations need not override
         * it.
         */
        @Override
        default NavigationLink.Fields<NavigationLink> getFields() {
                return NavigationLink.FIELDS;
        }

}
