/*
 * Builds typed handles on application configuration properties. Each typed factory supplies a
 * parser and a default, then getConfig chooses whether the property is read at construction
 * (OnLoad) or deferred until get (Lazy). Both paths read RynsConfiguration.get().getProperty(key)
 * and pass the raw string and the default to the parser. Overloads without a lazy flag read
 * eagerly, so the configuration must already be loadable when such a handle is created.
 */
package io.garnozo.platform.core.config;

import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.util.Booleans;
import io.garnozo.platform.core.util.Numbers;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Value;

import java.util.function.BiFunction;

/**
 * Implementation of {@link Value} that's used to retrieve information from the apps
 * configuration.
 */
public interface AppConfig<T> extends Value<T> {
  String getKey();

  /**
   * The parser receives the raw property string and the default, and its result becomes the value;
   * for example getInteger("a", 5) yields Numbers.parseIntegerOrElse(raw, 5).
   */
  public static <T> AppConfig<T> getConfig(boolean lazy, String key, T defaultValue,
      BiFunction<String, T, T> parser) {
    if (lazy) {
      return new Base.Lazy<>(key, defaultValue, parser);
    }
    return new Base.OnLoad<>(key, defaultValue, parser);
  }

  public static AppConfig<String> getString(String key) {
    return getString(false, key, null);
  }

  public static AppConfig<String> getString(String key, String defaultValue) {
    return getString(false, key, defaultValue);
  }

  public static AppConfig<String> getString(boolean lazy, String key, String defaultValue) {
    return getConfig(lazy, key, defaultValue, Strings::valueOf);
  }

  public static AppConfig<Integer> getInteger(String key) {
    return getInteger(false, key, null);
  }

  public static AppConfig<Integer> getInteger(String key, Integer defaultValue) {
    return getInteger(false, key, defaultValue);
  }

  public static AppConfig<Integer> getInteger(boolean lazy, String key, Integer defaultValue) {
    return getConfig(lazy, key, defaultValue, Numbers::parseIntegerOrElse);
  }

  /**
   * When no default is given, null is passed to the parser as the default; the one-argument
   * getString, getInteger and getLong do the same.
   */
  public static AppConfig<Boolean> getBoolean(String key) {
    return getBoolean(key, null);
  }

  public static AppConfig<Boolean> getBoolean(String key, Boolean defaultValue) {
    return getBoolean(false, key, defaultValue);
  }

  public static AppConfig<Boolean> getBoolean(boolean lazy, String key, Boolean defaultValue) {
    return getConfig(lazy, key, defaultValue, Booleans::parseBooleanOrElse);
  }

  public static AppConfig<Long> getLong(String key) {
    return getLong(key, null);
  }

  public static AppConfig<Long> getLong(String key, Long defaultValue) {
    return getLong(false, key, defaultValue);
  }

  public static AppConfig<Long> getLong(boolean lazy, String key, Long defaultValue) {
    return getConfig(lazy, key, defaultValue, Numbers::parseLongOrElse);
  }

  /**
   * Holds only the key; each subclass decides when the property is read. The private constructor
   * limits subclasses to those nested here.
   */
  abstract class Base<T> implements AppConfig<T> {
    private final String key;

    @Override
    public String getKey() {
      return this.key;
    }

    private Base(String key) {
      this.key = key;
    }

    private static class OnLoad<T> extends Base<T> {
      private final T value;

      @Override
      public T get() {
        return value;
      }

      public OnLoad(final String key, final T defaultValue,
          final BiFunction<String, T, T> parser) {
        super(key);
        // The property is read and parsed once, here, and the result is stored in a final field,
        // so get never sees later changes to the property.
        this.value = parser.apply(RynsConfiguration.get().getProperty(key), defaultValue);
      }
    }

    private static class Lazy<T> extends Base<T> {
      private final SupplyOnce<T> value;

      @Override
      public T get() {
        return value.get();
      }

      private Lazy(final String key, final T defaultValue,
          final BiFunction<String, T, T> parser) {
        super(key);
        // The read and parse are wrapped in a SupplyOnce supplier instead of being run, so
        // constructing a Lazy handle touches no configuration.
        this.value = SupplyOnce
            .withSupplier(() -> parser.apply(RynsConfiguration.get().getProperty(key), defaultValue));
      }
    }


  }
}
