/*
 * Double Param whose default config parses with Numbers.parseDoubleOrNull and has 0.0 as its null
 * value, so get() reads 0.0 while unset or after the parser returns null.
 */
package io.garnozo.platform.core.buildable;

import io.garnozo.platform.core.util.Numbers;

public class DoubleParam extends NumberParam<Double> {

    public static final ParamConfig<Double> DEFAULT_CONFIG = new ParamConfig.Builder<Double>()
            .setTypeClass(Double.class)
            .setNullValue(0.0)
            .setParser((c, o) -> Numbers.parseDoubleOrNull(o))
            .build();

    public DoubleParam(Buildable buildable) {
        this(buildable, DEFAULT_CONFIG);
    }

    public DoubleParam(Buildable buildable, ParamConfig<Double> paramConfig) {
        super(buildable, paramConfig);
    }
}
