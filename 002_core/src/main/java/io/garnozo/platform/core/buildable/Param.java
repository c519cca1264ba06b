/*
 * Holds one typed value for a Buildable, along with the raw input it came from, and takes its
 * behaviour from a ParamConfig. Every write ends in the private set(rc, value, raw), which does
 * nothing once the owning Buildable is built, skips equal values and calls the config's
 * post-consumer on each real change. parseAndSet converts arbitrary input into T before that
 * write, and get() substitutes the config's null value when nothing is stored.
 */
package io.garnozo.platform.core.buildable;

import io.garnozo.platform.core.logging.Loggable;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.Objects;
import java.util.function.Supplier;

public class Param<T> implements Loggable {

    @SuppressWarnings("unchecked")
    private static final ParamConfig<?> NONE = new ParamConfig.Builder<>().build();

    private final Buildable buildable;

    private T value;

    /**
     * Input that produced the current value; parseAndSet stores it, and a plain set that changes
     * the value resets it to null.
     */
    private Object raw;

    private final ParamConfig<T> paramConfig;

    public Param(Buildable buildable) {
        this(buildable, null);
    }

    public Param(Buildable buildable, ParamConfig<T> paramConfig) {
        this.buildable = buildable;
        this.paramConfig = paramConfig == null ?
                (ParamConfig<T>) NONE : paramConfig;
    }

    public ParamConfig<T> getParamConfig() {
        return paramConfig;
    }

    protected T value() {
        return value;
    }

    /**
     * Unlike orElse and orElseGet, which ignore the config, this falls back to the config's null
     * value.
     */
    public T get() {
        return value != null ? value :
                paramConfig.getNullValue();
    }

    public T orElseGet(Supplier<T> supplier) {
        return value == null && supplier != null ?
                supplier.get() :
                value;
    }

    public T orElse(T other) {
        return value == null ? other : value;
    }

    /**
     * With no owning Buildable the param never freezes.
     */
    protected boolean isImmutable() {
        return buildable != null && buildable.isBuilt();
    }

    public void set(Param<T> param) {
        set(param.get());
    }

    public void set(T value) {
        set(null, value);
    }

    public void set(io.garnozo.platform.core.request.RequestContext rc, T value) {
        set(rc, value, null);
    }

    private void set(io.garnozo.platform.core.request.RequestContext rc, T value, Object raw) {
        if (!isImmutable()) {
            // Equal values are skipped entirely, so the post-consumer sees only real changes and
            // raw keeps its earlier input.
            if (!Objects.equals(value, this.value)) {
                this.value = value;
                this.raw = raw;
                Optional2.ofNullSafe(paramConfig.getPostConsumer())
                        .accept(c -> c.accept(rc, value));
            } else if (value == null) { // if incoming value is null, we still want to be able to set the raw value
                this.raw = raw;
            }
        }
    }

    public Object getRaw() {
        return raw;
    }

    /**
     * The parser is used only as the fallback passed to or, behind the cast to the type class; the
     * original obj is kept as raw even when parsing yields null.
     */
    public final void parseAndSet(io.garnozo.platform.core.request.RequestContext rc, Object obj) {
        T parsedValue = Optional2.ofNullSafe(obj)
                .map(o -> Utils.castOrNull(o, paramConfig.getTypeClass()))
                .or(() -> paramConfig.getParser() == null ? null :
                        paramConfig.getParser().apply(rc, obj))
                .get();
        set(rc, parsedValue, obj);
    }

    @SuppressWarnings("unchecked")
    private T cast(Object obj) {
        return (T) obj;
    }

    @Override
    public String toLogString() {
        return Loggable.logStringOrNull(get());
    }

    /**
     * Runs the config's derived-value function against the owning Buildable on each call, with
     * nothing cached.
     */
    public Object getDerivedValue() {
        return Optional2.ofNullSafe(paramConfig.getDerivedValueFunction())
                .map(f -> f.apply(buildable))
                .get();
    }
}
