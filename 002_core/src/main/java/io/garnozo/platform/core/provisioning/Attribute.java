/*
 * Describes an attribute of a provisioning resource, with a name, path, reference id, type and
 * sub-attribute ids. The type parameters R and T fix the resource type and value type, which
 * AttributeManager uses to type its read and write functions.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.resource.ReferenceId;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.resource.template.ResourceWithPath;

import java.util.Collection;

public interface Attribute<R extends ProvisioningResource, T> 
    extends ReferenceId, ResourceWithName, ResourceWithPath
{
    /**
     * Singleton of the field set; it declares no fields of its own and only inherits the reference
     * id, name and path fields.
     */
    Fields.I FIELDS = new Fields.I();

    boolean isMultiValued();

    boolean isReadOnly();

    Collection<String> getSubAttributeIds();

    String getPkg();

    AttributeType getAttributeType();

    ProvisioningResourceType getResourceType();

    interface Fields<Q extends Attribute<?, ?>>
        extends ReferenceId.Fields<Q>, ResourceWithName.Fields<Q>, ResourceWithPath.Fields<Q>
    {
        class I
            implements Fields<Attribute<?, ?>>
        {
            /**
             * The private constructor means instances can only be made inside Attribute, which
             * here is only FIELDS.
             */
            private I() { }
        }
    }
}
