package io.garnozo.platform.core.buildable;

/**
 * Adds no behaviour; it only limits T to Number subtypes.
 */
public class NumberParam<T extends Number> extends Param<T> {

    public NumberParam(Buildable buildable, ParamConfig<T> paramConfig) {
        super(buildable, paramConfig);
    }
}
