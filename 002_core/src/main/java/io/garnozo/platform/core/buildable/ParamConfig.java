/*
 * Describes how a Param converts, defaults and reacts to values, plus binding and UI hints and a
 * derived-value function. Builder collects the settings, and build() fixes them into an immutable
 * Impl. A builder created from an existing config works as copy-with-changes: every field left
 * null on the builder is taken from that config, which is how the presets in StringParam,
 * BooleanParam and ParamConfigs extend the type defaults.
 */
package io.garnozo.platform.core.buildable;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface ParamConfig<T> {

    /**
     * Class that parseAndSet casts incoming objects to before using the parser; may be null, as in
     * LongParam's config.
     */
    Class<T> getTypeClass();

    /**
     * Returned by Param.get() whenever no value is stored; null unless set or inherited.
     */
    T getNullValue();

    /**
     * Receives the request context and the raw input; Param.parseAndSet uses it as the fallback
     * behind the cast to the type class.
     */
    BiFunction<RequestContext, Object, T> getParser();

    /**
     * Called by Param after each change of the stored value, with the context given to set, which
     * is null for the plain set overloads.
     */
    BiConsumer<RequestContext, T> getPostConsumer();

    ParamValidator<T> getValidator();

    String getBindHint();

    String getBindName();

    String getUiHint();

    /**
     * Evaluated against the owning Buildable each time Param.getDerivedValue is called.
     */
    Function<Buildable, Object> getDerivedValueFunction();

    interface Hint {

        /**
         * Bind hint strings; ParamConfigs uses the payload-only, header-only and URL-path ones.
         */
        interface Bind {
            String HTTP_COOKIE = "_cookie";
            String HTTP_COOKIE_ONLY = "_httpCookieOnly";

            String HTTP_HEADER = "_httpHeader";
            String HTTP_HEADER_ONLY = "_httpHeaderOnly";

            String HTTP_PAYLOAD = "_payload";
            String HTTP_PAYLOAD_ONLY = "_payloadOnly";

            String HTTP_URL_PATH = "_urlPath";
            String HTTP_URL_PATH_ONLY = "_urlPathOnly";
        }

        /**
         * UI hint strings; the HIDDEN_INPUT presets use HIDDEN and the comma-separated list config
         * uses TEXTAREA.
         */
        interface Ui {
            String NONE = "none";

            String HIDDEN = "hidden";
            String PASSWORD = "password";
            String TEXTAREA = "textarea";
        }
    }

    /**
     * Each setter returns the builder for chaining; setting a field to null means inherit it from
     * the source config, not clear it.
     */
    class Builder<T> {

        private Class<T> typeClass;
        private T nullValue;
        private BiFunction<RequestContext, Object, T> parser;
        /**
         * Config this builder copies from; null with the no-argument constructor, which yields a
         * config holding only the values set here.
         */
        private final ParamConfig<T> other;
        private BiConsumer<RequestContext, T> postConsumer;
        private ParamValidator<T> validator;
        private String bindHint;
        private String bindName;
        private String uiHint;
        private Function<Buildable, Object> derivedValueFunction;

        /**
         * Each call makes a new Impl snapshot, so later setter calls don't change configs already
         * built.
         */
        public ParamConfig<T> build() {
            return new Impl<>(this);
        }

        public Builder() {
            this(null);
        }

        public Builder(ParamConfig<T> other) {
            this.other = other;
        }

        public Builder<T> setNullValue(T nullValue) {
            this.nullValue = nullValue;
            return this;
        }

        public Builder<T> setParser(BiFunction<RequestContext, Object, T> parser) {
            this.parser = parser;
            return this;
        }

        public Builder<T> setPostConsumer(BiConsumer<RequestContext, T> postConsumer) {
            this.postConsumer = postConsumer;
            return this;
        }

        public Builder<T> setTypeClass(Class<T> typeClass) {
            this.typeClass = typeClass;
            return this;
        }

        public Builder<T> setValidator(ParamValidator<T> validator) {
            this.validator = validator;
            return this;
        }


        public Builder<T> setBindHint(String bindHint) {
            this.bindHint = bindHint;
            return this;
        }

        public Builder<T> setBindName(String bindName) {
            this.bindName = bindName;
            return this;
        }

        public Builder<T> setUiHint(String uiHint) {
            this.uiHint = uiHint;
            return this;
        }

        public Builder<T> setDerivedValueFunction(Function<Buildable, Object> derivedValueFunction) {
            this.derivedValueFunction = derivedValueFunction;
            return this;
        }

        /**
         * Wraps the typed function with Optional2.ofNullSafeCast to cls, so a function written for
         * a concrete Buildable type can be stored as Function<Buildable, Object>.
         */
        public <B extends Buildable> Builder<T> setDerivedValueFunction(Class<B> cls, Function<B, Object> derivedValueFunction) {
            setDerivedValueFunction(o ->
                    Optional2.ofNullSafeCast(o, cls)
                            .map(derivedValueFunction)
                            .get());
            return this;
        }

        /**
         * Immutable snapshot: every field is final and fixed in the constructor.
         */
        private class Impl<T> implements ParamConfig<T> {

            private final T nullValue;
            private final BiFunction<RequestContext, Object, T> parser;
            private final BiConsumer<RequestContext, T> postConsumer;
            private final Class<T> typeClass;
            private final ParamValidator<T> validator;
            private final String bindHint;
            private final String bindName;
            private final String uiHint;
            private final Function<Buildable, Object> derivedValueFunction;

            // unset values fall back to the values of the config the builder was created from
            @SuppressWarnings("unchecked")
            private Impl(ParamConfig.Builder<T> builder) {
                // Because the fallback works field by field, a builder can't override an inherited
                // non-null value with null.
                final Optional2<ParamConfig<T>> other = Optional2.ofNullSafe(builder.other);
                // Example: BooleanParam.HIDDEN_INPUT sets only uiHint, so false as null value, the
                // parser and Boolean.class all come from DEFAULT_CONFIG here.
                this.nullValue = Utils.orElseGet(builder.nullValue, () -> other.map(ParamConfig::getNullValue).get());
                this.parser = Utils.orElseGet(builder.parser, () -> other.map(ParamConfig::getParser).get());
                this.postConsumer = Utils.orElseGet(builder.postConsumer, () -> other.map(ParamConfig::getPostConsumer).get());
                this.typeClass = Utils.orElseGet(builder.typeClass, () -> other.map(ParamConfig::getTypeClass).get());
                this.validator = Utils.orElseGet(builder.validator, () -> other.map(ParamConfig::getValidator).get());
                this.bindHint = Utils.orElseGet(builder.bindHint, () -> other.map(ParamConfig::getBindHint).get());
                this.bindName = Utils.orElseGet(builder.bindName, () -> other.map(ParamConfig::getBindName).get());
                this.uiHint = Utils.orElseGet(builder.uiHint, () -> other.map(ParamConfig::getUiHint).get());
                this.derivedValueFunction = Utils.orElseGet(builder.derivedValueFunction, () -> other.map(ParamConfig::getDerivedValueFunction).get());
            }

            @Override
            public T getNullValue() {
                return nullValue;
            }

            @Override
            public BiFunction<RequestContext, Object, T> getParser() {
                return parser;
            }

            @Override
            public BiConsumer<RequestContext, T> getPostConsumer() {
                return postConsumer;
            }

            @Override
            public Class<T> getTypeClass() {
                return typeClass;
            }

            @Override
            public ParamValidator<T> getValidator() {
                return validator;
            }

            @Override
            public String getBindHint() {
                return bindHint;
            }

            @Override
            public String getBindName() {
                return bindName;
            }

            @Override
            public String getUiHint() {
                return uiHint;
            }

            @Override
            public Function<Buildable, Object> getDerivedValueFunction() {
                return derivedValueFunction;
            }
        }
    }
}
