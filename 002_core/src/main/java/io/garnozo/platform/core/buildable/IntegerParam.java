/*
 * Integer Param; its default config has 0 as its null value and parses through
 * Numbers.parseIntegerOrNull, so input the parser returns null for still reads back as 0 from
 * get().
 */
package io.garnozo.platform.core.buildable;

import io.garnozo.platform.core.util.Numbers;

public class IntegerParam extends NumberParam<Integer> {

    public static final ParamConfig<Integer> DEFAULT_CONFIG = new ParamConfig.Builder<Integer>()
            .setTypeClass(Integer.class)
            .setNullValue(0)
            .setParser((c, o) -> Numbers.parseIntegerOrNull(o))
            .build();

    public IntegerParam(Buildable buildable) {
        this(buildable, DEFAULT_CONFIG);
    }

    public IntegerParam(Buildable buildable, ParamConfig<Integer> paramConfig) {
        super(buildable, paramConfig);
    }
}
