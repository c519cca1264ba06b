/*
 * Resource type for a named navigation link that can be enabled or disabled and points at an HTTP
 * request mapping by its id.
 */
package io.garnozo.platform.core.navigation;

import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.template.ResourceWithEnabled;
import io.garnozo.platform.core.resource.template.ResourceWithName;

public interface NavigationLink extends Resource, ResourceWithName, ResourceWithEnabled {

        public static final Fields.I FIELDS = new Fields.I();

        /**
         * Holds an id string, not the mapping object itself.
         */
        String getHttpRequestMappingId();

        interface Fields<Q extends NavigationLink> extends Resource.Fields<Q>, ResourceWithName.Fields<Q> {

                class I implements Fields<NavigationLink> { private I() { }}

        }

}
