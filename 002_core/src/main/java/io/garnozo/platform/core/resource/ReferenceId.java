/*
 * Marks resources that carry a reference id and makes that id queryable through a REFERENCE_ID
 * field.
 */
package io.garnozo.platform.core.resource;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;

public interface ReferenceId extends Resource
{

    public static interface Fields<Q extends ReferenceId> extends Resource.Fields<Q>
    {

        default QueryField<Q> referenceId() { return field(FIELDS.REFERENCE_ID); }


        public static class I implements Fields<ReferenceId>
        {

            private I()
            {}

            /**
             * Supports only EQUAL, and its value function gives null for a null resource instead
             * of calling getReferenceId.
             */
            private final QueryField<ReferenceId> REFERENCE_ID =
                            new QueryFieldBuilder<ReferenceId>().setName("REFERENCE_ID").setQueryableClass(ReferenceId.class)
                                            .setSupportedOps(FilterOps.EQUAL).setValueFunction((c, q) -> q != null ? q.getReferenceId() : null).build();

        }

    }

    public static final ReferenceId.Fields.I FIELDS = new ReferenceId.Fields.I();

    String getReferenceId();

}
