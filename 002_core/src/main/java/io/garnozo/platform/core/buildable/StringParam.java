/*
 * String Param whose default parser turns any non-null input into its String.valueOf form and
 * keeps null as null; with no null value set, get() returns null while unset. HIDDEN_INPUT copies
 * that config with the hidden UI hint.
 */
package io.garnozo.platform.core.buildable;

public class StringParam extends Param<String> {

    public static final ParamConfig<String> DEFAULT_CONFIG = new ParamConfig.Builder<String>()
            .setTypeClass(String.class)
            .setParser((c, o) -> o == null ? null : String.valueOf(o))
            .build();

    public static final ParamConfig<String> HIDDEN_INPUT = new ParamConfig.Builder<>(DEFAULT_CONFIG)
            .setUiHint(ParamConfig.Hint.Ui.HIDDEN)
            .build();

    public StringParam(Buildable buildable) {
        this(buildable, DEFAULT_CONFIG);
    }

    public StringParam(Buildable buildable, ParamConfig<String> paramConfig) {
        super(buildable, paramConfig);
    }


}
