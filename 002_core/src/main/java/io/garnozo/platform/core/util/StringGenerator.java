/*
 * Turns objects into strings with delimiters and wrappers configured through Builder. Arrays and
 * collections are flattened into an Object[], joined with collectionDelimiter and passed whole
 * through collectionWrapper. Maps wrap each key and value, combine them into an entry and join the
 * entries with mapEntryDelimiter. Nested values go back through the same dispatch, so a list of
 * maps uses both sets of rules, and any setting left unset is skipped.
 */
package io.garnozo.platform.core.util;

import java.util.Collection;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public class StringGenerator {

    private final Function<String, String> mapKeyWrapper;
    private final Function<String, String> mapValueWrapper;
    private final BiFunction<String, String, String> mapEntryWrapper;
    private final String collectionDelimiter;
    private final String mapEntryDelimiter;
    private final Function<String, String> collectionWrapper;

    private StringGenerator(Builder builder) {
        mapKeyWrapper = builder.mapKeyWrapper;
        mapValueWrapper = builder.mapValueWrapper;
        mapEntryWrapper = builder.mapEntryWrapper;
        collectionDelimiter = builder.collectionDelimiter;
        collectionWrapper = builder.collectionWrapper;
        mapEntryDelimiter = builder.mapEntryDelimiter;
    }

    /**
     * Every setting defaults to null, meaning no delimiter or no wrapping. The constructor copies
     * each setting, so changing the builder afterwards leaves an already built generator
     * untouched.
     */
    public static class Builder {
        private Function<String, String> mapKeyWrapper;
        private Function<String, String> mapValueWrapper;
        private BiFunction<String, String, String> mapEntryWrapper;
        private String collectionDelimiter;
        private String mapEntryDelimiter;
        private Function<String, String> collectionWrapper;

        public StringGenerator build() {
            return new StringGenerator(this);
        }

        public Builder setMapKeyWrapper(Function<String, String> mapKeyWrapper) {
            this.mapKeyWrapper = mapKeyWrapper;
            return this;
        }

        public Builder setMapValueWrapper(Function<String, String> mapValueWrapper) {
            this.mapValueWrapper = mapValueWrapper;
            return this;
        }

        public Builder setMapEntryWrapper(BiFunction<String, String, String> mapEntryWrapper) {
            this.mapEntryWrapper = mapEntryWrapper;
            return this;
        }

        public Builder setCollectionDelimiter(String collectionDelimiter) {
            this.collectionDelimiter = collectionDelimiter;
            return this;
        }

        public Builder setCollectionWrapper(Function<String, String> collectionWrapper) {
            this.collectionWrapper = collectionWrapper;
            return this;
        }

        public Builder setMapEntryDelimiter(String mapEntryDelimiter) {
            this.mapEntryDelimiter = mapEntryDelimiter;
            return this;
        }

    }

    /**
     * A null element is appended as the text null. With delimiter ", " and wrapper s -> "[" + s +
     * "]", the array {1, null, "a"} gives "[1, null, a]", and an empty array gives "[]".
     */
    public String valueOrNull(Object[] objects) {
        if (objects == null) return null;

        StringBuilder stringBuilder = new StringBuilder();
        boolean appendDelim = false;
        for (Object obj : objects) {
            if (appendDelim) {
                // The delimiter goes before every element except the first. When
                // Utils.isNullOrEmpty reports it empty, elements are concatenated directly.
                if (!Utils.isNullOrEmpty(collectionDelimiter)) stringBuilder.append(collectionDelimiter);
            } else appendDelim = true;

            stringBuilder.append(valueOrNull(obj));
        }

        String str = stringBuilder.toString();
        return collectionWrapper == null ? str : collectionWrapper.apply(str);
    }

    /**
     * The checks run in order: Map first, then arrays through Utils.listOrNull, then collections
     * copied in iteration order. Any other object uses toString, and null stays null.
     */
    public String valueOrNull(Object obj) {
        if (obj == null) return null;
        else if (obj instanceof Map) {
            return valueOrNull((Map) obj);
        } else if (obj.getClass().isArray()) return valueOrNull(Utils.listOrNull(obj).toArray());
        else if (obj instanceof Collection col) {
            Object[] objects = new Object[col.size()];
            int i = 0;
            for (Object object : col) {
                objects[i++] = object;
            }
            return valueOrNull(objects);
        } else return obj.toString();
    }

    /**
     * collectionWrapper is not applied to maps. Null keys or values reach the wrappers as null, so
     * wrappers must accept null. Without mapEntryWrapper, key a and value 1 give a1; with (k, v)
     * -> k + "=" + v they give a=1. Entry order follows the map's iteration order.
     */
    public String valueOrNull(Map<Object, Object> map) {
        if (map == null) return null;
        StringBuilder str = new StringBuilder();

        boolean appendDelim = false;
        for (Map.Entry<Object, Object> entry : map.entrySet()) {
            if (appendDelim) {
                if (!Utils.isNullOrEmpty(mapEntryDelimiter)) str.append(mapEntryDelimiter);
            } else appendDelim = true;

            String k = valueOrNull(entry.getKey());
            String v = valueOrNull(entry.getValue());
            String key = mapKeyWrapper == null ? k : mapKeyWrapper.apply(k);
            String value = mapValueWrapper == null ? v : mapValueWrapper.apply(v);
            str.append(mapEntryWrapper == null ? key + value : mapEntryWrapper.apply(key, value));
        }
        return str.toString();
    }

}
