/*
 * Describes a kind of resource: a named resource with policies that says whether its instances are
 * secured and builds full resource ids from plain ids using its own type id.
 */
package io.garnozo.platform.core.resource;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.impl.resource.ResourceId;
import io.garnozo.platform.core.policy.Policyable;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.util.Strings;

public interface ResourceType extends Resource, ResourceWithName, Policyable
{

    @Override
    public String getName();

    /**
     * @return whether resources of this type are secured
     */
    boolean isSecured();

    /**
     * The type id is what ResourceUtils.getInstanceId derives from this type.
     */
    public default String getResourceTypeId()
    {
        return ResourceUtils.getInstanceId(this);
    }

    public static interface Fields<Q extends ResourceType> extends ResourceWithName.Fields<Q>
    {

        public static class I implements Fields<ResourceType>
        {

            private I()
            {}

        }

    }

    public static final ResourceType.Fields.I FIELDS = new ResourceType.Fields.I();


    /**
     * Combines this type's id from getResourceTypeId with the given id through
     * ResourceId.getResourceId.
     */
    public default String getResourceId(String id)
    {
        return ResourceId.getResourceId(getResourceTypeId(), id);
    }

    /**
     * Turns a raw param value into its string form, or null, and looks the type up by that id
     * through the ResourceTypeManager of the request context.
     */
    public static final ParamConfig<ResourceType> PC_RESOURCE_TYPE_BY_ID = new ParamConfig.Builder<ResourceType>().setTypeClass(ResourceType.class)
                    .setParser((rc, o) -> ResourceTypeManager.get(rc).getResource(rc, Strings.valueOrNull(o))).build();

}
