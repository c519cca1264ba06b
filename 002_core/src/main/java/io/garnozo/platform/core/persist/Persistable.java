/*
 * Marks resources that can be persisted and supplies a parameter config that turns a raw id value
 * into the matching Persistable.
 */
package io.garnozo.platform.core.persist;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceService;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

public interface Persistable extends Resource {
    /**
     * The parser gets the ResourceService for the context, looks up a resource by the value
     * converted with Strings.valueOrNull, and narrows the result to Persistable with
     * Utils.castOrNull inside an Optional2 chain.
     */
    public static final ParamConfig<Persistable> PARAM_CONFIG_BY_ID = new ParamConfig.Builder<Persistable>()
            .setTypeClass(Persistable.class)
            .setParser((c, o) -> Optional2.ofNullSafe(ResourceService.get(c))
                    .map(s -> s.getResourceById(c, Strings.valueOrNull(o)))
                    .map(Persistable.class, Utils::castOrNull)
                    .get()
            )
            .build();

}
