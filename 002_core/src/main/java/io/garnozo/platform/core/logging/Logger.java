/*
 * Logging contract, plus the code that picks its implementation. When the interface initializes,
 * get reads the configured class name and falls back to JavaUtilLogger if the name does not
 * resolve or the class is not a Logger. It then builds a factory that calls a public static
 * of(String) if there is one, and a String constructor otherwise. LOGGER_CREATOR caches that
 * factory, and getLogger applies it with NO_OP as fallback. Each level's overloads funnel into one
 * abstract method, and static helpers format Loggable arguments and cut long messages.
 */
package io.garnozo.platform.core.logging;

import io.garnozo.platform.core.impl.logging.JavaUtilLogger;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.ReflectUtils;
import io.garnozo.platform.core.util.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Function;

public interface Logger {

    //<editor-fold defaultstate="collapsed" desc="===logger class resolution===">

    /**
     * Config to indicate the logger implementation that the system should use.
     * <p>
     * if the configured class is not loadable via {@link ReflectUtils#getClassForName(String) ReflectUtils.getClassForName}
     * or does not implement {@link Logger}, then the system uses {@link JavaUtilLogger}.
     */
    String LOGGER_IMPL = "io.garnozo.platform.init.logger.impl";

    /**
     * Returns an instance provider to be used to create an instance of {@link Logger}.
     *
     * @return an instance provider to be used to create an instance of {@link Logger}.
     */
    static Function<String, Logger> get() {

        String loggerClsName = RynsConfiguration.get().getProperty(LOGGER_IMPL);
        // A missing property or an unknown name leaves configClass null, which selects the
        // fallback below.
        Class<?> configClass = ReflectUtils.getClassForName(loggerClsName);
        Class<? extends Logger> loggerClass;

        if (configClass != null && Logger.class.isAssignableFrom(configClass)) {
            // The unchecked cast is backed by the isAssignableFrom check just above.
            loggerClass = (Class<Logger>) configClass;
        } else {
            loggerClass = JavaUtilLogger.class;
        }

        // Goes to standard output through printf, because no Logger exists while the factory is
        // being built.
        log("loggerClass %s", loggerClass);

        Method method;
        // The static factory is used only if its declared return type is a Logger; otherwise
        // control falls through to the constructor lookup.
        if ((method = ReflectUtils.getPublicStaticMethod("of", loggerClass, String.class)) != null &&
                Logger.class.isAssignableFrom(method.getReturnType())) {

            return s -> {
                try {
                    // Called once per logger name. Reflective failures are rethrown as an
                    // unchecked RuntimeException.
                    return (Logger) method.invoke(null, s);
                } catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
                    throw new RuntimeException(e);
                }
            };
        }

        // Lookup constructor
        Constructor<? extends Logger> constructor = ReflectUtils.getConstructor(loggerClass, String.class);

        return s -> {

            // non-static :: constructor...
            try {
                // Each call builds a new instance with the logger name, and reflective failures
                // are wrapped unchecked.
                return constructor.newInstance(s);
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        };
    }

    private static void log(String message, Object... args) {
        // The message is joined into the format string, so any percent sign in it is read as a
        // format directive.
        System.out.printf("[Logger] " + message + "%n", args);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="===cached provider">

    Function<String, Logger> LOGGER_CREATOR = get();

    static Logger getLogger(Class<?> cls) {
        // The fully qualified class name becomes the logger name.
        return getLogger(cls.getName());
    }

    static Logger getLogger(String loggerName) {
        // Applies the cached factory to the name and falls back to NO_OP when Optional2 yields
        // nothing.
        return Optional2.ofNullSafe(LOGGER_CREATOR).map(loggerName, Function::apply).orElse(NO_OP);
    }

    String getLoggerName();

    //</editor-fold>

    //<editor-fold desc="===interface definition block===">

    default void debug(String message, Object... arguments) {
        // Each shorter overload fills the missing RequestContext and Throwable with null and
        // delegates, ending at the four-argument method that implementations supply. info, warn
        // and error follow the same pattern.
        debug(null, null, message, arguments);
    }

    default void debug(Throwable t, String message, Object... arguments) {
        debug(null, t, message, arguments);
    }

    default void debug(Throwable t) {
        debug(null, t);
    }

    default void debug(RequestContext rc, String message, Object... arguments) {
        debug(rc, null, message, arguments);
    }

    default void debug(RequestContext rc, Throwable t) {
        // Passes a null message, so the abstract method receives only the throwable and an empty
        // argument array.
        debug(rc, t, null);
    }

    /**
     * The only debug method an implementation must write. rc, t and message may each arrive as
     * null from the overloads above.
     */
    void debug(RequestContext rc, Throwable t, String message, Object... arguments);

    //</editor-fold>

    //<editor-fold desc="info>

    default void info(String message, Object... arguments) {
        info(null, null, message, arguments);
    }

    default void info(Throwable t, String message, Object... arguments) {
        info(null, t, message, arguments);
    }

    default void info(Throwable t) {
        info(null, t);
    }

    default void info(RequestContext rc, String message, Object... arguments) {
        info(rc, null, message, arguments);
    }

    default void info(RequestContext rc, Throwable t) {
        info(rc, t, null);
    }

    void info(RequestContext rc, Throwable t, String message, Object... arguments);

    //</editor-fold>

    //<editor-fold desc="warn>

    default void warn(String message, Object... arguments) {
        warn(null, null, message, arguments);
    }

    default void warn(Throwable t, String message, Object... arguments) {
        warn(null, t, message, arguments);
    }

    default void warn(Throwable t) {
        warn(null, t);
    }

    default void warn(RequestContext rc, String message, Object... arguments) {
        warn(rc, null, message, arguments);
    }

    default void warn(RequestContext rc, Throwable t) {
        warn(rc, t, null);
    }

    void warn(RequestContext rc, Throwable t, String message, Object... arguments);

    //</editor-fold>

    //<editor-fold desc="error>

    default void error(String message, Object... arguments) {
        error(null, null, message, arguments);
    }

    default void error(Throwable t) {
        error(null, t);
    }

    default void error(Throwable t, String message, Object... arguments) {
        error(null, t, message, arguments);
    }

    default void error(RequestContext rc, String message, Object... arguments) {
        error(rc, null, message, arguments);
    }

    default void error(RequestContext rc, Throwable t) {
        error(rc, t, null);
    }

    void error(RequestContext rc, Throwable t, String message, Object... arguments);

    //</editor-fold>

    //<editor-fold desc="trace>

    void trace(RequestContext rc, String message, Object... arguments);

    //</editor-fold>

    //<editor-fold desc="static utilities for implementation block">

    Logger NO_OP = new Logger() {

        @Override
        public String getLoggerName() {
            return null;
        }

        @Override
        public void debug(RequestContext rc, Throwable t, String message, Object... arguments) {

        }

        @Override
        public void info(RequestContext rc, Throwable t, String message, Object... arguments) {

        }

        @Override
        public void warn(RequestContext rc, Throwable t, String message, Object... arguments) {

        }

        @Override
        public void error(RequestContext rc, Throwable t, String message, Object... arguments) {

        }

        @Override
        public void trace(RequestContext rc, String message, Object... arguments) {

        }
    };

    static String logSafeFormat(String format, Object... arguments) {
        // A null or empty format, or no arguments, returns the format unchanged and untrimmed.
        // Otherwise String.format runs on the converted arguments, and a format that does not
        // match them throws.
        if (Utils.isNullOrEmpty(format) || Utils.isNullOrEmpty(arguments)) {
            return format;
        }
        return trimTo64KB(String.format(format, loggableArgs(arguments)));
    }

    static String trimTo64KB(String msg) {
        if (msg == null) {
            // A null message becomes an empty string.
            return "";
        }
        // The size check encodes with the platform default charset. At 64000 bytes or more,
        // trimToBytes cuts the string using UTF-8 sizes.
        if (msg.getBytes().length < 64000) {
            return msg;
        }
        // Looks like we have a long message. Shorten it
        // to avoid storing large strings.
        return trimToBytes(msg, 64000);
    }

    /**
     * Trim string to have at most <code>maxBytes</code> bytes when UTF-8 encoded.
     *
     * @param s        String
     * @param maxBytes maxBytes
     * @return at most X KBytes string
     */
    private static String trimToBytes(String s, int maxBytes) {
        int bytesFilled = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean skipChar = false;
            // Starts at 3, which covers chars from 0xE000 through 0xFFFF.
            int charByteSize = 3;
            if (c <= 0x7F) {
                charByteSize = 1;
            } else if (c <= 0x7FF) {
                charByteSize = 2;
            } else if (c <= 0xD7FF) {
                charByteSize = 3;
            } else if (c <= 0xDFFF) {
                // A surrogate stands for one code point, counted as 4 bytes, and the loop skips
                // its partner. The cut happens before the character, so a pair is kept or dropped
                // whole.
                charByteSize = 4;
                skipChar = true; // surrogate pair
            }
            // Example with maxBytes 5 and "aé€": 'a' brings the total to 1 and 'é' to 3, then '€'
            // would make it 6, so "aé" is returned.
            if ((bytesFilled + charByteSize) > maxBytes) {
                return s.substring(0, i);
            }
            bytesFilled += charByteSize;
            if (skipChar) {
                i++;
            }
        }
        return s;
    }

    static Object[] loggableArgs(final Object[] arguments) {
        // Writes into a new array, so the caller's array is left as it was.
        Object[] loggableArgs = new Object[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            Object arg = arguments[i];
            if (arg instanceof Loggable) {
                // toLogString may return null, which %s then prints as "null".
                loggableArgs[i] = ((Loggable) arg).toLogString();
            } else {
                loggableArgs[i] = arg;
            }
        }
        return loggableArgs;
    }

    //</editor-fold>
}
