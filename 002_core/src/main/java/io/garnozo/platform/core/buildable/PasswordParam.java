/*
 * StringParam subtype adding no behaviour; the one-argument form uses StringParam.DEFAULT_CONFIG.
 */
package io.garnozo.platform.core.buildable;

public class PasswordParam extends StringParam {

    public PasswordParam(Buildable buildable) {
        this(buildable, DEFAULT_CONFIG);
    }

    public PasswordParam(Buildable buildable, ParamConfig<String> paramConfig) {
        super(buildable, paramConfig);
    }
}
