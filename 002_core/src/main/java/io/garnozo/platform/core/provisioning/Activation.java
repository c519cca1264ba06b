package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

/**
 * This interface defines the POJO for an Activation. An activation is the property bag, which defines all the required properties or configuration
 * that is used to make provisioning requests to the provisioning hosts.
 */
public interface Activation extends Resource
{
    /**
     * Shared singleton holding the built query fields; the default methods in Fields all read
     * their field definitions from this one instance.
     */
    static Fields.I FIELDS = new Fields.I();

    boolean isEnabled();

    String getApplicationId();

    String getSchemaId();

    String getEnvironmentId();

    String getResourceProviderId();

    String getOutboundTransporterId();

    String getOutBoundUrlPath();

    String getExternalJsonResourcesPath();

    /**
     * Each default method here passes one of the four fields held in the shared FIELDS instance to
     * field(...). No query field is defined for the resource provider, transporter or path
     * getters, so activations can't be filtered on them this way.
     */
    interface Fields<Q extends Activation> extends Resource.Fields<Q>
    {
        default QueryField<Q> applicationId()
        {
            return field(FIELDS.APPLICATION_ID);
        }

        default QueryField<Q> schemaId()
        {
            return field(FIELDS.SCHEMA_ID);
        }

        default QueryField<Q> environmentId()
        {
            return field(FIELDS.ENVIRONMENT_ID);
        }

        default QueryField<Q> enabled()
        {
            return field(FIELDS.ENABLED);
        }

        class I implements Fields<Activation>
        {
            /**
             * Equality is the only operation allowed on the application id; the lambda ignores its
             * first argument and reads the id straight from the activation.
             */
            private final QueryField<Activation> APPLICATION_ID = new QueryFieldBuilder<Activation>()
                .setName("APPLICATION_ID")
                .setQueryableClass(Activation.class)
                .setSupportedOps(FilterOps.EQUAL)
                .setValueFunction((c, a) -> a.getApplicationId())
                .build();
            private final QueryField<Activation> SCHEMA_ID = new QueryFieldBuilder<Activation>()
                .setName("SCHEMA_ID")
                .setQueryableClass(Activation.class)
                .setSupportedOps(FilterOps.EQUAL)
                .setValueFunction((c, a) -> a.getSchemaId())
                .build();
            /**
             * The environment field is the only one of the four that also accepts IN, so one query
             * can match activations across several environment ids.
             */
            private final QueryField<Activation> ENVIRONMENT_ID = new QueryFieldBuilder<Activation>()
                .setName("ENVIRONMENT_ID")
                .setQueryableClass(Activation.class)
                .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
                .setValueFunction((c, a) -> a.getEnvironmentId())
                .build();
            /**
             * The value function returns the primitive from isEnabled(), which is boxed to a
             * Boolean for comparison under EQUAL.
             */
            private final QueryField<Activation> ENABLED = new QueryFieldBuilder<Activation>()
                .setName("ENABLED")
                .setQueryableClass(Activation.class)
                .setSupportedOps(FilterOps.EQUAL)
                .setValueFunction((c, a) -> a.isEnabled())
                .build();
        }
    }
}
