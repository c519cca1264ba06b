/*
 * Stored per-activation state kept between external pulls: the activation id, the time of the last
 * pull as a long, and a free-form map for values such as delta marks. FIELDS offers one query
 * field, activationId, which accepts EQUAL and IN, so statuses can be looked up for one activation
 * or for a set of them.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

import java.util.Map;

/**
 * Contains a key-value cache between external pulls to support
 * delta marks (for example, last modified date) and other state across pulls.
 */
public interface ResourcePullStatus
    extends Resource
{
    ResourcePullStatus.Fields.I FIELDS = new ResourcePullStatus.Fields.I();
    
    String                      getActivationId();
    long                        getLastPulledAt();
    Map<Object, Object>         getData();

    interface Fields<Q extends ResourcePullStatus>
        extends Resource.Fields<Q>
    {
        default QueryField<Q> activationId()
        {
            return field(FIELDS.ACTIVATION_ID);
        }

        class I
            implements Fields<ResourcePullStatus>
        {
            /**
             * The private constructor limits creation to code inside ResourcePullStatus, such as
             * the FIELDS constant.
             */
            private I()
            {
            }
  
            /**
             * The value function returns null for a null status instead of dereferencing it; like
             * the other fields, it ignores its first argument.
             */
            private final QueryField<ResourcePullStatus> ACTIVATION_ID = new QueryFieldBuilder<ResourcePullStatus>()
                .setName("activationId")
                .setQueryableClass(ResourcePullStatus.class)
                .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
                .setValueFunction((c, q) -> q != null
                    ? q.getActivationId()
                    : null)
                .build();
            
        }
    }
}
