/*
 * StringParam subtype adding no behaviour; the one-argument form inherits StringParam's default
 * configuration.
 */
package io.garnozo.platform.core.buildable;

public class BigStringParam extends StringParam {

    public BigStringParam(Buildable buildable) {
        super(buildable);
    }

    public BigStringParam(Buildable buildable, ParamConfig<String> paramConfig) {
        super(buildable, paramConfig);
    }
}
