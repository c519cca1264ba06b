/*
 * Named resource for a deployment environment, with flags for production, preview, dev and test,
 * plus a parameter config that turns a raw id value into an Environment.
 */
package io.garnozo.platform.core.environment;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

public interface Environment extends ResourceWithName {
    /**
     * The parser resolves EnvironmentManager for the context and, only when one is found, fetches
     * the resource whose id is the raw value passed through Strings.valueOrNull.
     */
    ParamConfig<Environment> PC_ENVIRONMENT_BY_ID = new ParamConfig.Builder<Environment>()
            .setTypeClass(Environment.class)
            .setParser((c,o)->Optional2.ofNullSafe(EnvironmentManager.get(c))
                    .map(m->m.getResource(c, Strings.valueOrNull(o)))
                    .get())
            .build();

    boolean isProduction();

    boolean isPreview();

    boolean isDev();

    boolean isTest();

    interface Fields<Q extends Environment> extends ResourceWithName.Fields<Q> {
        class I implements Fields<Environment> {
            private I() {
            }
        }
    }

    Fields.I FIELDS = new Fields.I();
}
