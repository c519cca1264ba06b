/*
 * Boolean Param whose default config parses input through Booleans.parseBooleanOrFalse and has
 * false as its null value. HIDDEN_INPUT copies that config and changes only the UI hint to hidden.
 */
package io.garnozo.platform.core.buildable;

import io.garnozo.platform.core.util.Booleans;

public class BooleanParam extends Param<Boolean> {

    /**
     * Because the null value is false, get() under this config never returns null, even before
     * anything is set.
     */
    public static final ParamConfig<Boolean> DEFAULT_CONFIG = new ParamConfig.Builder<Boolean>()
            .setTypeClass(Boolean.class)
            .setParser((c, o) -> Booleans.parseBooleanOrFalse(o))
            .setNullValue(false)
            .build();

    public static final ParamConfig<Boolean> HIDDEN_INPUT = new ParamConfig.Builder<>(DEFAULT_CONFIG)
            .setUiHint(ParamConfig.Hint.Ui.HIDDEN)
            .build();

    public BooleanParam(Buildable buildable) {
        this(buildable, DEFAULT_CONFIG);
    }

    public BooleanParam(Buildable buildable, ParamConfig<Boolean> paramConfig) {
        super(buildable, paramConfig);
    }
}
