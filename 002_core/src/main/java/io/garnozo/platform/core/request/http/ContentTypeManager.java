/*
 * Resolves the content-type resource manager for a request context through its binding key, and
 * makes that manager's queries use the content-type field set.
 */
package io.garnozo.platform.core.request.http;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface ContentTypeManager extends ResourceManager<ContentType>
{

    public static final BindingType<ContentTypeManager> BINDING = BindingType.of(ContentTypeManager.class);


    public static ContentTypeManager get(RequestContext rc)
    {
        return ResourceManagers.get(rc, BINDING);
    }

    /**
     * Replaces the generic Resource field set, so filters built from this manager's fields are
     * typed to ContentType.
     */
    @Override
    default ContentType.Fields<ContentType> getFields()
    {
        return ContentType.FIELDS;
    }

}
