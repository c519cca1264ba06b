/*
 * Shared preset configs: the string and boolean ones copy the type defaults and change only the
 * bind hint, while the numeric ones start from empty builders.
 */
package io.garnozo.platform.core.buildable;

import io.garnozo.platform.core.util.Numbers;

public interface ParamConfigs {

    interface Str {
        ParamConfig<String> PAYLOAD_ONLY = new ParamConfig.Builder<>(StringParam.DEFAULT_CONFIG)
                .setBindHint(ParamConfig.Hint.Bind.HTTP_PAYLOAD_ONLY)
                .build();

        ParamConfig<String> HEADER_ONLY = new ParamConfig.Builder<>(StringParam.DEFAULT_CONFIG)
                .setBindHint(ParamConfig.Hint.Bind.HTTP_HEADER_ONLY)
                .build();

        ParamConfig<String> PATH = new ParamConfig.Builder<>(StringParam.DEFAULT_CONFIG)
                .setBindHint(ParamConfig.Hint.Bind.HTTP_URL_PATH)
                .build();
    }

    interface Bool {
        ParamConfig<Boolean> PAYLOAD_ONLY = new ParamConfig.Builder<>(io.garnozo.platform.core.buildable.BooleanParam.DEFAULT_CONFIG)
                .setBindHint(ParamConfig.Hint.Bind.HTTP_PAYLOAD_ONLY)
                .build();
    }


    /**
     * Unlike DoubleParam.DEFAULT_CONFIG, the parser is Numbers.parseDoubleOrElse with 0.0 as its
     * fallback instead of the OrNull variant, and no type class is set, so getTypeClass() returns
     * null.
     */
    ParamConfig<Double> DOUBLE_DEFAULT_ZERO = new ParamConfig.Builder<Double>()
            .setNullValue(0.0)
            .setParser((c, o) -> Numbers.parseDoubleOrElse(o, 0.0))
            .build();

    /**
     * Same pattern for integers, with 0 as both the parser fallback and the null value.
     */
    ParamConfig<Integer> INTEGER_DEFAULT_ZERO = new ParamConfig.Builder<Integer>()
            .setNullValue(0)
            .setParser((c, o) -> Numbers.parseIntegerOrElse(o, 0))
            .build();
}
