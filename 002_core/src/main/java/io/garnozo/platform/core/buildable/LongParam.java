/*
 * Long Param with 0L as its null value and Numbers.parseLongOrNull as its parser; unlike the other
 * numeric defaults it sets no type class, so getTypeClass() returns null for it.
 */
package io.garnozo.platform.core.buildable;

import io.garnozo.platform.core.util.Numbers;

public class LongParam extends NumberParam<Long> {

    public static final ParamConfig<Long> DEFAULT_CONFIG = new ParamConfig.Builder<Long>()
            .setNullValue(0L)
            .setParser((c, o) -> Numbers.parseLongOrNull(o))
            .build();

    public LongParam(Buildable buildable) {
        this(buildable, DEFAULT_CONFIG);
    }

    public LongParam(Buildable buildable, ParamConfig<Long> paramConfig) {
        super(buildable, paramConfig);
    }
}
