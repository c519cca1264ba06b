/*
 * Collects static helpers that accept null: null and emptiness checks over strings, arrays,
 * collections, maps and Param values, fallback chains that try suppliers or functions until one
 * gives a non-null result, membership tests, and small conversions. Many helpers treat a null
 * argument as ordinary input and answer with null, false, a default or an empty result instead of
 * throwing. Several build on each other: isAnyNull and isAnyNonNull go through isAny, applyOrNull
 * through applyOr, and supplyFirstNonNull through supplyFirst. A few reach other platform pieces,
 * such as closing resources through ExceptionService and reading external resources from an HTTP
 * response.
 */
package io.garnozo.platform.core.util;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.egress.ApplicationHttpRequest;
import io.garnozo.platform.core.exception.ExceptionService;
import io.garnozo.platform.core.impl.resource.ResourceExternalMapUtils;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceExternalMap;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface Utils {

    static <T> T NULL() {
        return null;
    }

    static Boolean FALSE() {
        return false;
    }

    static int length(Object[] array) {
        return array == null ? 0 : array.length;
    }

    static int length(String str) {
        return str == null ? 0 : str.length();
    }

    /**
     * A null varargs array gives false, while a null element is passed to the predicate like any
     * other value.
     */
    static boolean isAny(Predicate<Object> predicate, Object... objects) {
        return objects != null && Stream.of(objects).anyMatch(predicate);
    }

    /**
     * A null or empty argument list counts as all nulls, so allNulls() is true, while
     * allNonNulls() is false for the same input.
     */
    static boolean allNulls(Object... objects) {
        if (objects != null) {
            for (Object object : objects) {
                if (object != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * At least one element is needed: a null or empty array gives false, and so does any null
     * element.
     */
    static boolean allNonNulls(Object... objects) {
        if (objects == null || objects.length <= 0) return false;
        for (Object object : objects) {
            if (object == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null collection gives false, while an empty one gives true because no element fails the
     * predicate.
     */
    static <T> boolean areAll(Predicate<T> predicate, Collection<T> objects) {
        if (objects == null) return false;
        return !objects.stream().anyMatch(Predicate.not(predicate));
    }

    static boolean isAnyNull(Object... objects) {
        return isAny(Objects::isNull, objects);
    }

    static boolean isAllNonNull(Object... objects) {
        if(objects == null || objects.length == 0) return false;
        for (Object obj : objects) {
            if (obj == null)
                return false;
        }
        return true;
    }

    static boolean isAnyNonNull(Object... objects) {
        return isAny(Objects::nonNull, objects);
    }

    static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

    static boolean isNullOrEmpty(String string) {
        return Strings.isNullOrEmpty(string);
    }

    static boolean isNullOrEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Only strings get an emptiness check here. Any other non-null object, including an empty
     * collection passed with static type Object, counts as not empty.
     */
    static boolean isNullOrEmpty(Object obj) {
        if (obj instanceof String)
            return isNullOrEmpty((String) obj);
        return obj == null;
    }

    static boolean isNullOrEmpty(Map<?, ?> map) {
        return map == null || map.size() == 0;
    }

    /**
     * param.get() binds to the Object overload, so only a null or empty string result makes the
     * Param count as empty.
     */
    static boolean isNullOrEmpty(Param<?> param) {
        return param == null || isNullOrEmpty(param.get());
    }

    /**
     * A call with no params counts as empty and returns true. Otherwise the result is true as soon
     * as one param is null or empty.
     */
    static boolean isAnyNullOrEmpty(Param<?>... params) {
        if (params == null || params.length == 0)
            return true;
        for (Param param : params) {
            if (isNullOrEmpty(param))
                return true;
        }
        return false;

    }

    static boolean isNullOrEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * The lambda uses the Object overload, so any non-null element that is not a string, or any
     * non-empty string, makes the result true.
     */
    static boolean isAnyNonNullOrEmpty(Object... objects) {
        return isAny(o -> !isNullOrEmpty(o), objects);
    }

    /**
     * Null and lists come back as they are. Any array, including a primitive one, is copied
     * element by element into a new ArrayList through reflection, with primitives boxed. Every
     * other type gives null.
     */
    static <T> List<T> listOrNull(Object o) {
        return o == null || o instanceof List
            ? (List<T>) o
            : o.getClass().isArray()
                ? arrayToList(o)
                : null;
    }

    private static <T> List<T> arrayToList(Object array) {
        final int length = Array.getLength(array);
        final List<T> list = new ArrayList<>(length);
        for (int i = 0; i < length; i++)
            list.add((T) Array.get(array, i));
        return list;
    }

    static <T> T getObjectAtIndex(T[] array, int index) {
        return getObjectAtIndexOrElse(array, index, null);
    }

    /**
     * The index must not be negative, because only the upper bound is compared before indexing.
     */
    static <T> T getObjectAtIndexOrElse(T[] array, int index, T other) {
        return array != null && array.length > index
                ? array[index]
                : other;
    }

    static <T> T getObjectAtIndex(List<T> list, int index) {
        return list != null && list.size() > index
                ? list.get(index)
                : null;
    }

    static <T> T supplyOrNull(Supplier<T> supplier) {
        return supplier == null ? null : supplier.get();
    }

    static <T,U> void biConsume(T t, U u, BiConsumer<T,U> consumer) {

    }

    static <T, R> R applyOrNull(T t, Function<T, R> function) {
        return applyOr(t, function, null);
    }

    /**
     * Returns nullValue when the input or the function is null. Otherwise it returns the
     * function's own result, which may itself be null.
     */
    static <T, R> R applyOr(T t, Function<T, R> function, R nullValue) {
        if (isAnyNull(t, function)) return nullValue;
        return function.apply(t);
    }

    /**
     * Only t and the function are null-checked. u here, and b and c in apply3OrNull, may be null
     * and are passed on.
     */
    static <T, U, R> R apply2OrNull(T t, U u, BiFunction<T, U, R> function) {
        if (isAnyNull(t, function))
            return null;
        return function.apply(t, u);
    }

    static <A, B, C, R> R apply3OrNull(A a, B b, C c, Function3<A,B,C, R> function) {
        if (isAnyNull(a, function))
            return null;
        return function.apply(a, b, c);
    }

    /**
     * Tries each function on t in order and returns the first non-null result, so later functions
     * are skipped once one succeeds. A null t is still passed to each function.
     */
    static <T, R> R firstNonNull(T t, Function<T, R>... functions) {
        if (functions != null) {
            for (Function<T, R> f : functions) {
                final R r = supplyOrNull(() -> f.apply(t));
                if (r != null)
                    return r;
            }
        }
        return null;
    }

    static <T> T supplyFirstNonNull(Supplier<T>... suppliers) {
        return supplyFirst(Objects::nonNull, suppliers);
    }

    /**
     * The predicate sees each supplied value in order, nulls included. Null comes back when none
     * passes, so a passing null result looks the same as no match.
     */
    static <T> T supplyFirst(Predicate<T> predicate, Supplier<T>... suppliers) {
        if (suppliers != null) {
            for (Supplier<T> supplier : suppliers) {
                final T t = supplyOrNull(() -> supplier.get());
                if (predicate.test(t))
                    return t;
            }
        }
        return null;
    }

    static <T> T supplyOrElse(Supplier<T> supplier, T or) {
        final T value = supplyOrNull(supplier);
        return value == null
                ? or
                : value;
    }

    /**
     * Class.isInstance is false for null, so a null obj gives null rather than a cast.
     */
    static <T> T castOrNull(Object obj, Class<T> castClass) {
        if (castClass.isInstance(obj))
            return (T) obj;
        return null;
    }

    static <T> T castOrNull(Object value) {
        return (T) value;
    }

    /**
     * listOrNull is tried first, then the value's string form is parsed as a JSON List. When
     * Optional2 yields nothing, the result is Collections.emptyList().
     */
    static <T> List<T> toList(Object o) {
        return (List<T>) Optional2.ofNullSafe(o).mapFirstNonNull(Utils::listOrNull,
                        i -> (List) JsonUtils.fromJsonString(Strings.valueOrNull(i), List.class))
                .orElseGet(Collections::emptyList);
    }

    /**
     * A NullPointerException from one consumer is swallowed and the remaining consumers still run,
     * while other exceptions propagate. A null t runs nothing and is returned as is.
     */
    static <T> T nullSafeConsume(T t, Consumer<T>... consumers) {
        if(consumers != null && t != null) {
            for (Consumer<T> consumer : consumers) {
                try {
                    consumer.accept(t);
                } catch (NullPointerException ignored) {}
            }
        }
        return t;
    }

    /**
     * With no candidates, t matches only when it is null itself, so isEqualToAny(null) is true and
     * isEqualToAny("a") is false.
     */
    static <T> boolean isEqualToAny(T t, Object... objects) {
        if (isNullOrEmpty(objects)) {
            return t == null;
        }
        for (Object obj : objects) {
            if (Objects.equals(t, obj))
                return true;
        }
        return false;
    }

    /**
     * Duplicates collapse into one entry, and a null values array gives null rather than an empty
     * set.
     */
    static <T> Set<T> unmodifiableSet(T... values) {
        Set<T> set = null;
        if (values != null) {
            set = new HashSet<T>(values.length);
            for (T value : values) {
                set.add(value);
            }
            set = Collections.unmodifiableSet(set);
        }
        return set;
    }

    /**
     * Two nulls count as a match, and exactly one null gives false, so contains(list, null) is
     * false even when the list holds null.
     */
    static <T> boolean contains(Collection<T> collection, T object) {
        return collection != null && object != null
                ? collection.contains(object)
                : collection == null && object == null;
    }

    /**
     * True when the two share at least one element. As with contains, two nulls give true and a
     * single null gives false.
     */
    static <T> boolean containsAny(Collection<T> collection, Collection<T> objects) {
        if(collection != null && objects != null) {
            return !Collections.disjoint(collection, objects);
        }
        return collection == null && objects == null;
    }

    static <T> boolean containsAny(Collection<T> collection, Object[] objects) {
        if(collection != null && objects != null) {
            return !Collections.disjoint(collection, Arrays.asList(objects));
        }
        return collection == null && objects == null;
    }

    /**
     * Dispatches on the runtime type of object: a collection or object array is matched element by
     * element, and anything else as a single element.
     */
    static <T> boolean containsAny(Collection<T> collection, Object object) {
        if (object instanceof Collection) {
            return containsAny(collection, (Collection<T>) object);
        } else if (object instanceof Object[]) {
            return containsAny(collection, (Object[]) object);
        }
        return contains(collection, (T) object);
    }

    static <T> void addToCollection(Collection<T> collection, Collection<T> items) {
        if (collection != null && items != null) {
            for (T t : items) {
                collection.add(t);
            }
        }
    }

    static <T> void addToCollection(Collection<T> collection, T... items) {
        if (collection != null && items != null) {
            for (T t : items) {
                collection.add(t);
            }
        }
    }
    static <T> T orElse(T value, T nullValue) {
        return value != null ? value : nullValue;
    }

    /**
     * The fallback runs only when value is null and is applied to the given arguments. With a null
     * fallback, the original null is returned.
     */
    static <T, A> T orElseGet(T value, A a, Function<A, T> otherSupplier) {
        return value == null && otherSupplier != null
                ? otherSupplier.apply(a)
                : value;
    }

    static <T, A, B> T orElseGet(T value, A a, B b, BiFunction<A, B, T> otherSupplier) {
        return value == null && otherSupplier != null
                ? otherSupplier.apply(a, b)
                : value;
    }

    static <T, A, B, C> T orElseGet(T value, A a, B b, C c, Function3<A, B, C, T> otherSupplier) {
        return value == null && otherSupplier != null
                ? otherSupplier.apply(a, b, c)
                : value;
    }

    static <T> T orElseGet(T value, Supplier<T> otherSupplier) {
        return value == null && otherSupplier != null
                ? otherSupplier.get()
                : value;
    }

    static <T> Optional<T> evalOfNullable(Supplier<T> expression) {
        return evalOrGetOptional(expression, null);
    }

    /**
     * The default replaces a null result, so the Optional is empty only when the supplier's result
     * and the default are both null.
     */
    static <T> Optional<T> evalOrGetOptional(Supplier<T> expression, T defaultValue) {
        return Optional.ofNullable(supplyOrElse(expression, defaultValue));
    }

    /**
     * The getter is read before the setter writes, and the old value is returned. A null getter
     * yields null as the old value, but the setter must not be null.
     */
    static <T> T getBeforeSet(Supplier<T> getter, Consumer<T> setter, T value) {
        T before = supplyOrNull(getter);
        setter.accept(value);
        return before;
    }

    static <T> T firstNonNull(T... values) {
        if (values != null) {
            for (T value : values) {
                if (value != null)
                    return value;
            }
        }
        return null;
    }

    /**
     * Unlike firstNonNull(T, Function...), a null obj returns null without calling any function.
     */
    static <T,R> R firstNonNullApply(T obj, Function<T, R>... functions) {
        if (obj == null || isNullOrEmpty(functions))
            return null;

        for (Function<T,R> function : functions) {
            R r = function.apply(obj);
            if (r != null)
                return r;
        }
        return null;
    }

    /**
     * Acceptance is up to the predicate, so a null result can be returned if the predicate accepts
     * it. Null also comes back when obj is null, no functions are given, or none passes.
     */
    static <T, R> R findFirst(Predicate<R> predicate, T obj, Function<T, R>... functions) {
        if (obj != null && !isNullOrEmpty(functions)) {
            for (Function<T, R> function : functions) {
                R r = function.apply(obj);
                if (predicate.test(r))
                    return r;
            }
        }
        return null;
    }

    static String getClassNameOrNull(Object obj) {
        return obj == null ? null : obj.getClass().getName();
    }

    /**
     * Keeps instances of cls in iteration order. Null elements are dropped because isInstance is
     * false for null, and a null collection gives null.
     */
    static <T> List<T> filteredList(Class<T> cls, Collection collection) {
        if(collection == null) return null;

        ArrayList<T> list = new ArrayList<>(collection.size());
        for (Object obj : collection) {
            if (cls.isInstance(obj))
                list.add((T)obj);
        }
        return list;
    }

    static void close(AutoCloseable... autoCloseables) {
        for (AutoCloseable autoCloseable : autoCloseables) {
            Utils.close(null, autoCloseable);
        }
    }

    /**
     * A null resource is skipped. An exception from close is handed to
     * ExceptionService.reThrowIfNeeded with rc instead of propagating directly. The varargs close
     * passes a null rc.
     */
    static void close(RequestContext rc, AutoCloseable autoCloseable) {
        if (autoCloseable != null) {
            try {
                autoCloseable.close();
            } catch (Exception e) {
                ExceptionService.reThrowIfNeeded(rc, e);
            }
        }
    }

    /**
     * Boolean.parseBoolean is true only for the text "true" in any letter case, so null and every
     * other string give false.
     */
    static boolean parseBoolean(Object obj) {
        return Boolean.parseBoolean(Strings.valueOrNull(obj));
    }

    /**
     * Builds a new List in the source's iteration order, or returns null when either argument is
     * null.
     */
    static <T, U> Collection<U> mapCollection(Collection<T> collection, Function<T, U> mapFunction) {
        if (collection != null && mapFunction != null)
            return collection.stream().map(mapFunction).collect(Collectors.toList());
        return null;
    }

    /**
     * regex is a comma-separated list of simple globs, not a regular expression: *x* means
     * contains, *x means ends with, x* means starts with, and anything else needs exact equality.
     * For example, "*.json,api*" matches "api/v1" through the second pattern. A lone * becomes an
     * endsWith check on the empty string, so it matches any text.
     */
    static boolean matchPattern(String regex, String matchers) {
        String[] patterns = Strings.splitToNonEmptyArray(regex, ",");

        for(String patternString : patterns) {
            boolean matched;
            if (patternString.length() > 1 && patternString.startsWith("*") && patternString.endsWith("*"))
                matched = matchers.contains(patternString.substring(1, patternString.length() - 1));
            else if(patternString.startsWith("*"))
                matched = matchers.endsWith(patternString.substring(1, patternString.length()));
            else if(patternString.endsWith("*"))
                matched = matchers.startsWith(patternString.substring(0, patternString.length() - 1));
            else
                matched = matchers.equals(patternString);
            if (matched)
                return true;
        }
        return false;
    }

    /**
     * Returns whichever stream is non-null, null when both are null, and a concatenation only when
     * both exist.
     */
    static <T> Stream<T> streamContact(Stream<T> s1, Stream<T> s2) {
        if (s1 == null) {
            return s2 == null ? s1 : s2;
        }
        return s2 == null ? s1 : Stream.concat(s1, s2);
    }

    /**
     * Different Number types are compared after converting both to double and then to
     * BigDecimal.valueOf, which goes through Double.toString. For example, Integer 1 and Long 1L
     * both become 1.0 and compare equal.
     */
    static boolean equals(Object a, Object b) {
        if (Objects.equals(a, b))
            return true;

        final Number an = castOrNull(a, Number.class), bn = castOrNull(b, Number.class);
        if (an != null && bn != null) {
            final BigDecimal b1 = BigDecimal.valueOf(an.doubleValue()),
                    b2 = BigDecimal.valueOf(bn.doubleValue());
            return b1.equals(b2);
        }

        return false;
    }

    /**
     * An empty string falls back to the default, just as null does.
     */
    static String paramOrDefault(String param, String default_param) {
        return Strings.isNullOrEmpty(param) ? default_param : param;
    }

    /**
     * The response body is parsed into external resources, and the first entry is returned cast to
     * ResourceExternalMap when Optional2 reports a value.
     */
    static ResourceExternalMap getJsonOrNull(ApplicationHttpRequest.Out extResInner) {
        final Optional2<List<ResourceExternal>> externalJson = Optional2.ofNullSafe(ResourceExternalMapUtils.getExternalResources(extResInner.getResponseBody()));
        if(externalJson.isPresent()) {
            return (ResourceExternalMap) externalJson.get().get(0);
        }
        return null;
    }

    /**
     * Accepts only what Integer.parseInt accepts, an optional sign followed by decimal digits
     * within int range. Null, blank or overflowing text gives false.
     */
    static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns null for a null or empty collection, and otherwise the first element in iteration
     * order.
     */
    static <T> T findFirst(Collection<T> collection) {
        return collection != null ? collection.stream().findFirst().orElse(null) : null;
    }

    /**
     * An exception that is an instance of one of exTypes is swallowed and gives null, and any
     * other is rethrown unchanged. Supplier.get declares no checked exceptions, so only runtime
     * exceptions reach this catch.
     */
    static <T> T ignoreException(Supplier<T> supplier, Class<? extends Exception>... exTypes) {
        try {
            return supplier.get();
        } catch (Exception e) {
            if (exTypes != null) {
                for (Class<? extends Exception> exType : exTypes) {
                    if (exType.isInstance(e))
                        return null;
                }
            }
            throw e;
        }
    }
}
