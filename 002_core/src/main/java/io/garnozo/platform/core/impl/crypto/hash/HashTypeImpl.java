/*
 * Hash type resource whose behavior is supplied as functions: an optional encoder object, plus an
 * encode function and a matches function that each receive that encoder as their first argument.
 * The generic Builder keeps the encoder and the functions type-checked against each other while
 * building. The built instance stores them with the type erased to Object, so encode and matches
 * simply apply the stored functions.
 */
package io.garnozo.platform.core.impl.crypto.hash;

import io.garnozo.platform.core.crypto.hash.HashType;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Function3;

import java.util.function.BiFunction;

public class HashTypeImpl extends JavaResource implements HashType {

    public static <T> HashTypeImpl.Builder<T> builder(ResourceType resourceType, String instanceId) {
        return new HashTypeImpl.Builder<>(resourceType, instanceId);
    }

    /**
     * T is the encoder's type; for example, with BCryptPasswordEncoder the reference
     * BCryptPasswordEncoder::encode fits BiFunction<T, String, String>.
     */
    public static class Builder<T> extends JavaResource.Builder {
        private T encoder;
        private BiFunction<T, String, String> encodeFunction;
        private Function3<T, String, String, Boolean> matchesFunction;

        public Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        @Override
        public HashTypeImpl build() {
            return new HashTypeImpl(this);
        }

        /**
         * Optional; stateless types leave it null, and their functions ignore the first argument.
         */
        public HashTypeImpl.Builder<T> setEncoder(T encoder) {
            this.encoder = encoder;
            return this;
        }

        public HashTypeImpl.Builder<T> setEncodeFunction(BiFunction<T, String, String> encodeFunction) {
            this.encodeFunction = encodeFunction;
            return this;
        }

        public HashTypeImpl.Builder<T> setMatchesFunction(Function3<T, String, String, Boolean> matchesFunction) {
            this.matchesFunction = matchesFunction;
            return this;
        }

    }

    private final Object encoder;
    private final BiFunction<Object, String, String> encodeFunction;
    private final Function3<Object, String, String, Boolean> matchesFunction;

    /**
     * The raw builder type lets the typed functions be stored as Object-based ones. Each builder
     * pairs its functions with an encoder of its own T, so the pair stays consistent.
     */
    private HashTypeImpl(HashTypeImpl.Builder builder) {
        super(builder);
        this.encoder = builder.encoder;
        this.encodeFunction = builder.encodeFunction;
        this.matchesFunction = builder.matchesFunction;
    }

    /**
     * Requires encodeFunction to have been set on the builder; matches likewise requires
     * matchesFunction.
     */
    public String encode(String plainText) {
        return encodeFunction.apply(this.encoder, plainText);
    }

    public boolean matches(String plainText, String encodedText) {
        return matchesFunction.apply(this.encoder, plainText, encodedText);
    }
}
