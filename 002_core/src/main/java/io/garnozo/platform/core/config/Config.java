package io.garnozo.platform.core.config;

import java.util.function.BiFunction;

/**
 * Represents a configuration value, parsed from its raw string form into a typed value.
 */
public interface Config<T> {
  String getKey();

  T getValue();

  class Impl<T> implements Config<T> {
    private final String key;
    private final T value;

    public Impl(final String key, final String value, T defaultValue,
        final BiFunction<String, T, T> parser) {
      this.key = key;
      // Parsing happens once, in the constructor. getValue returns the stored result without
      // reparsing the raw string.
      this.value = parser.apply(value, defaultValue);
    }

    @Override
    public String getKey() {
      return this.key;
    }

    @Override
    public T getValue() {
      return this.value;
    }
  }
}
