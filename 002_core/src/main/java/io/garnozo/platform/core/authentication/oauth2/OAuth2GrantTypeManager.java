/*
 * Declares the resource manager for grant types, which is looked up per request through its
 * binding key and answers field queries with the grant type's shared FIELDS.
 */
package io.garnozo.platform.core.authentication.oauth2;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface OAuth2GrantTypeManager extends ResourceManager<OAuth2GrantType> {

    /**
     * Key under which the implementation is registered and later found by get.
     */
    BindingType<OAuth2GrantTypeManager> BINDING = BindingType.of(OAuth2GrantTypeManager.class);

    static OAuth2GrantTypeManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING);
    }

    @Override
    default OAuth2GrantType.Fields<OAuth2GrantType> getFields() {
        return OAuth2GrantType.FIELDS;
    }
}
