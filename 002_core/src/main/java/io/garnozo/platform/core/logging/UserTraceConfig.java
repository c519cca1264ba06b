/*
 * Resource describing tracing for one user: the user's id and an expiry time. FIELDS is the shared
 * field catalogue. Its userId() returns a QueryField named USER_ID that supports EQUAL and IN
 * filters and reads its value through getUserId, which is how UserTraceConfigManager finds a
 * user's config.
 */
package io.garnozo.platform.core.logging;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

import java.util.Date;

public interface UserTraceConfig extends Resource {

    UserTraceConfig.Fields.I FIELDS = new UserTraceConfig.Fields.I();

    String getUserId();

    Date getExpiresAt();

    interface Fields<Q extends UserTraceConfig> extends Resource.Fields<Q> {

        default QueryField<Q> userId() {
            return field(FIELDS.USER_ID);
        }

        class I implements Fields<UserTraceConfig> {
            /**
             * The private constructor makes FIELDS the only instance of this catalogue.
             */
            private I() {}

            private final QueryField<UserTraceConfig> USER_ID =
                    new QueryFieldBuilder<UserTraceConfig>()
                            .setName("USER_ID").setQueryableClass(UserTraceConfig.class).setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
                            .setValueFunction((c, a) -> a.getUserId())
                            .build();
        }
    }
}
