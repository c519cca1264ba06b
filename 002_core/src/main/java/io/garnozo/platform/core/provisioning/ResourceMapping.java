/*
 * Defines a stored link between a provisioning resource and its counterpart in an external system,
 * along with the application and the activations that created and last updated it. FIELDS exposes
 * three queryable fields that each accept only equality, so mappings can be looked up by
 * application, provisioning resource id or external resource id. Each field reads its value from a
 * mapping through the matching getter.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

/**
 * Maps from a 'external resource' to a 'distributer resource' with a unique context.
 * <p>
 * An example could be a application's environment that exists in an
 * external system as a space and channel; 'environment' being in this case the
 * distributer resource.
 */
public interface ResourceMapping
    extends Resource
{
    /**
     * Built once when the interface initialises; the default methods in Fields read its private
     * constants, which any nested type within this top-level interface may access.
     */
    Fields.I FIELDS = new Fields.I();
    String getProvisioningResourceId();
    String getExternalResourceId();
    String getCreatedByActivationId();
    String getApplicationId();
    String getUpdatedByActivationId();

    interface Fields<Q extends ResourceMapping>
        extends Resource.Fields<Q>
    {
        default QueryField<Q> applicationId()
        {
            return field(FIELDS.APPLICATION_ID);
        }

        /**
         * Exposed as resourceId but bound to the field named "provisioningResourceId", so filters
         * built with it match against getProvisioningResourceId.
         */
        default QueryField<Q> resourceId()
        {
            return field(FIELDS.RESOURCE_ID);
        }

        default QueryField<Q> externalResourceId()
        {
            return field(FIELDS.EXTERNAL_RESOURCE_ID);
        }
        
        class I
            implements Fields<ResourceMapping>
        {
            /**
             * The value function ignores its first argument and returns the mapping's application
             * id. Only EQUAL is declared, so a filter such as applicationId equal to a given id
             * fits this field, while IN does not.
             */
            private final QueryField<ResourceMapping> APPLICATION_ID = new QueryFieldBuilder<ResourceMapping>()
                .setName("applicationId")
                .setQueryableClass(ResourceMapping.class)
                .setSupportedOps(FilterOps.EQUAL)
                .setValueFunction((c, a) -> a.getApplicationId())
                .build();
            private final QueryField<ResourceMapping> RESOURCE_ID = new QueryFieldBuilder<ResourceMapping>()
                .setName("provisioningResourceId")
                .setQueryableClass(ResourceMapping.class)
                .setSupportedOps(FilterOps.EQUAL)
                .setValueFunction((c, a) -> a.getProvisioningResourceId())
                .build();
            private final QueryField<ResourceMapping> EXTERNAL_RESOURCE_ID = new QueryFieldBuilder<ResourceMapping>()
                .setName("externalResourceId")
                .setQueryableClass(ResourceMapping.class)
                .setSupportedOps(FilterOps.EQUAL)
                .setValueFunction((c, a) -> a.getExternalResourceId())
                .build();
        }
    }
}
