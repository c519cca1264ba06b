/*
 * Resource type for a named group of navigation links that can be enabled or disabled; it holds
 * the links by id string rather than as link objects.
 */
package io.garnozo.platform.core.navigation;

import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.template.ResourceWithEnabled;
import io.garnozo.platform.core.resource.template.ResourceWithName;

import java.util.Collection;

public interface NavigationGroup extends Resource, ResourceWithName, ResourceWithEnabled {

        public static final Fields.I FIELDS = new Fields.I();

        /**
         * Returns link id strings, not NavigationLink objects.
         */
        Collection<String> getNavigationLinkIds();

        interface Fields<Q extends NavigationGroup> extends Resource.Fields<Q>, ResourceWithName.Fields<Q> {

                class I implements Fields<NavigationGroup> { private I() { }}

        }

}
