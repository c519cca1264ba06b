/*
 * Holds ALL, the shared collector of OAuth2Provider definitions that OAuth2ProviderManagerImpl
 * exposes as a value repository, together with a resource type constant and an empty init hook.
 */
package io.garnozo.platform.core.impl.authentication.oauth2.egress;

import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2Provider;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.loader.LoadOnStartup;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

@LoadOnStartup
public interface OAuth2Providers {

    ResourceType RT = ResourceTypes.USER_ROLE_TYPES;

    ListCollector<OAuth2Provider> ALL = new ListCollector<>();

    /**
     * Invoking this empty static method initializes the interface, which creates ALL and RT.
     */
    static void init() {
    }

}
