/*
 * Static reflection helpers for finding and invoking methods, constructors and fields, plus a
 * pluggable lookup of annotated classes. Method lookups start from Class.getMethods and narrow the
 * stream by return type, modifier bits, name or caller predicates. The getter and setter helpers
 * are built on those lookups, and gettersToSetters chains them to copy properties from one object
 * to another. Failures take two routes: lookups such as getClassForName, getConstructor and
 * invokeDeclaredMethod return null, while invokeMethod, newInstance(Constructor) and
 * getSetterMethods wrap checked errors in RynsException. Annotated-class discovery goes through
 * BINDING_PROVIDER, which is chosen from RynsConfiguration when the interface is initialised.
 */
package io.garnozo.platform.core.util;

import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.init.RynsConfiguration;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.reflections.Reflections;

public interface ReflectUtils {

    /**
     * Configuration key whose value, when present, replaces the fallback scan package.
     */
    String BINDINGS_DEFAULT_PACKAGES_CK = "io.garnozo.platform.init.bindings.default.package";

    /**
     * Read once when the interface is initialised and falls back to "io.garnozo" when the key is
     * absent, so later config changes are not seen.
     */
    String DEFAULT_BINDING_PACKAGE = AppConfig.getString(BINDINGS_DEFAULT_PACKAGES_CK, "io.garnozo").get();

    /**
     * getDeclaredMethod treats null parameter types as none, and invoke treats null arguments as
     * none. So this calls a no-argument static method, and any failure, including an exception
     * thrown by that method, gives null.
     */
    static Object invokeDeclaredStaticNoParamMethod(Class clazz, String methodName) {
        return invokeDeclaredMethod(clazz, methodName, null, null, null);
    }

    /**
     * Only methods declared by the object's runtime class are searched. A method inherited from a
     * superclass is not found, and the result is null.
     */
    static <T> Object invokeDeclaredNoParamMethod(Object object, String methodName) {
        return invokeDeclaredMethod(object.getClass(), methodName, object, null, null);
    }

    /**
     * A null method returns null without invoking anything, so callers can pass a failed lookup
     * straight in. Checked reflection failures become RynsException.
     */
    static Object invokeMethod(Method method, Object obj, Object... args) {
        try {
            if (method == null) return null;
            return method.invoke(obj, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RynsException(e);
        }
    }

    /**
     * Only methods declared on clazz itself are found, and no access override is made, so a method
     * not accessible from here ends in IllegalAccessException. Every caught failure, including the
     * target throwing, returns null instead of propagating.
     */
    static Object invokeDeclaredMethod(Class clazz, String methodName, Object object, Class<?>[] paramTypes, Object[] args) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, paramTypes);
            return method.invoke(object, args);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }

    /**
     * A null name makes Class.forName throw NullPointerException. That is caught here, so both a
     * null and an unknown name give null.
     */
    static Class<?> getClassForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The parameter types must match exactly. A missing constructor gives null instead of an
     * exception.
     */
    static <T> Constructor<T> getConstructor(Class<T> cls, Class<?>... parameterTypes) {
        try {
            return cls.getDeclaredConstructor(parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Needs a no-argument constructor. When there is none the result is null, but when one exists
     * and fails, the RynsException from the overload below propagates.
     */
    static <T> T newInstance(Class<T> cls) {
        try {
            return newInstance(cls.getDeclaredConstructor());
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    static <T> T newInstance(Constructor<T> constructor, Object... initArgs) {
        try {
            return constructor.newInstance(initArgs);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new RynsException(e);
        }
    }

    /**
     * Picks any public one-parameter method named set plus the capitalized name whose parameter
     * type accepts the value's runtime class (the modifier argument 1 equals Modifier.PUBLIC). A
     * null value matches no parameter type, so no setter is found and invokeMethod does nothing.
     */
    static void invokeSetter(Object obj, String propertyName, Object variableValue) {
        String methodName = "set" + Strings.capitalize(propertyName, 0, 1);
        Stream<Method> methods = getMethods(obj.getClass(), null, 1, methodName)
                .filter(m -> m.getParameterCount() == 1 && m.getParameters()[0].getType().isInstance(variableValue));

        Method method = methods.findAny().orElse(null);
        invokeMethod(method, obj, variableValue);
    }

    /**
     * Properties without a write method, such as the read-only class property that Introspector
     * reports for every bean, appear as null elements in the stream.
     */
    static Stream<Method> getSetterMethods(Object obj) {
        try {
            return Arrays.stream(Introspector.getBeanInfo(obj.getClass()).getPropertyDescriptors())
                    .map(PropertyDescriptor::getWriteMethod);
        } catch (IntrospectionException e) {
            throw new RynsException(e);
        }
    }

    /**
     * A null result and a value of another type both come back as null.
     */
    static <T> T invokeGetter(Object obj, String variableName, Class<T> returnType) {
        try {
            return returnType.cast(invokeGetter(obj, variableName));
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Only public get-prefixed methods are considered, inherited ones included, so is-prefixed
     * boolean accessors are not matched. A missing getter yields null through invokeMethod.
     */
    static Object invokeGetter(Object obj, String variableName) {
        String methodName = "get" + Strings.capitalize(variableName, 0, 1);
        Method method = getPublicMethod(obj.getClass(), null, methodName);
        return invokeMethod(method, obj);
    }

    /**
     * getDeclaredMethods returns methods in no particular order, so when several methods match,
     * which one is returned is not fixed.
     */
    static Method getDeclaredAnnotatedPublicStaticMethod(Class<?> cls, Class<? extends Annotation> type) {
        return getDeclaredAnnotatedPublicStaticMethods(cls, type).findFirst().orElse(null);
    }

    /**
     * Annotation types are compared for equality, so a method matches only when it carries exactly
     * this annotation type. Inherited methods are not scanned.
     */
    static Stream<Method> getDeclaredAnnotatedPublicStaticMethods(Class<?> cls, Class<? extends Annotation> type) {
        return Stream.of(cls.getDeclaredMethods())
                .filter(m -> isPublicStatic(m.getModifiers()))
                .filter(m -> Arrays.stream(m.getDeclaredAnnotations())
                        .anyMatch(a -> Objects.equals(a.annotationType(), type)));
    }

    /**
     * Returns null both when no declared method has exactly these parameter types and when the one
     * found is not public static.
     */
    static Method getPublicStaticMethod(String methodName, Class<?> cls, Class<?>... paramTypes) {
        try {
            Method method = cls.getDeclaredMethod(methodName, paramTypes);
            return isPublicStatic(method.getModifiers()) ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    static boolean isPublicStaticFinal(int modifier) {
        return Modifier.isPublic(modifier) && Modifier.isStatic(modifier) && Modifier.isFinal(modifier);
    }

    static boolean isPublicStatic(int modifier) {
        return Modifier.isPublic(modifier) && Modifier.isStatic(modifier);
    }

    // Configured provider class if set and instantiable, otherwise a classpath scan via Reflections.
    BindingProvider BINDING_PROVIDER = Optional2.ofNullSafe(RynsConfiguration.get().getProperty(BindingProvider.class.getName()))
            .map(ReflectUtils::getClassForName)
            .map(ReflectUtils::newInstance)
            .map(p -> Utils.castOrNull(p, BindingProvider.class))
            .orElse(ReflectUtils::getAnnotatedClassesThruReflections);

    /**
     * The scanning strategy is whatever BINDING_PROVIDER was set to at interface initialisation.
     */
    static <A extends Annotation> Stream<? extends Class<?>> getAnnotatedClasses(Class<A> annotationType, String... scanPackages) {
        return BINDING_PROVIDER.bindings(annotationType, scanPackages);
    }

    /**
     * Runs a separate Reflections scan per package and concatenates the results, so a class under
     * two overlapping packages appears twice. With no packages the loop never runs and the result
     * is null.
     */
    static <A extends Annotation> Stream<? extends Class<?>> getAnnotatedClassesThruReflections(Class<A> annotationType, String... scanPackages) {
        Stream<Class<?>> stream = null;
        for (String scanPackage : scanPackages) {
            Reflections ref = new Reflections(scanPackage);
            Stream<Class<?>> refStream = ref.getTypesAnnotatedWith(annotationType).stream();
            stream = stream == null ? refStream : Stream.concat(stream, refStream);
        }
        return stream;
    }

    /**
     * Only fields declared by cls itself are checked, so inherited constants are skipped. A field
     * matches when it is public static final, its type is fieldType or a subtype, and its name
     * equals fieldName. No match and an access failure both give null.
     */
    static <T> T getPublicStaticFinalField(Class cls, Class<T> fieldType, String fieldName) {
        try {
            for (Field f : cls.getDeclaredFields()) {
                if (isPublicStaticFinal(f.getModifiers())
                        && fieldType.isAssignableFrom(f.getType())
                        && f.getName().equals(fieldName))
                    return (T) f.get(null);
            }
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /**
     * getFields returns only public fields, including inherited and static ones.
     */
    static <T> Stream<Field> getAllFields(Object obj, Class<T> fieldType) {
        return Arrays.stream(obj.getClass().getFields())
                .filter(f -> fieldType.isAssignableFrom(f.getType()));
    }

    /**
     * When a method name is overloaded, findAny may return any of the overloads.
     */
    static Method getPublicMethod(Class<?> cls, Class<?> returnCls, String methodName) {
        Stream<Method> methods = getMethods(cls, returnCls, Modifier.PUBLIC, methodName);
        return methods != null ? methods.findAny().orElse(null) : null;
    }

    /**
     * The modifier filter keeps methods that share at least one bit with modifier, so
     * Modifier.PUBLIC | Modifier.STATIC keeps a method that is only public, and 0 turns the filter
     * off. A null returnCls skips the return-type check; a Number filter keeps a method returning
     * Integer.
     */
    static Stream<Method> getMethods(Class<?> cls, Class<?> returnCls, int modifier, String methodName) {
        Stream<Method> stream = Arrays.stream(cls.getMethods());
        if (returnCls != null)
            stream = stream.filter(m -> returnCls.isAssignableFrom(m.getReturnType()));
        if (modifier != 0)
            stream = stream.filter(m -> (m.getModifiers() & modifier) != 0);
        return stream.filter(m -> m.getName().equals(methodName));
    }

    /**
     * With no predicates, every public method is returned; otherwise a method must pass all of
     * them.
     */
    static Stream<Method> queryMethods(Class<?> cls, Predicate<Method>... predicates) {
        Stream<Method> methods = Arrays.stream(cls.getMethods());
        if (!Utils.isNullOrEmpty(predicates)) return methods.filter(m -> applyPredicates(m, predicates));
        return methods;
    }

    /**
     * Stops at the first failing predicate, and an empty array passes everything.
     */
    static <T> boolean applyPredicates(T obj, Predicate<T>... predicates) {
        for (Predicate<T> predicate : predicates) {
            if (!predicate.test(obj)) return false;
        }
        return true;
    }

    Predicate<Method> METHOD_PUBLIC = m -> Modifier.isPublic(m.getModifiers());

    /**
     * For each public target method whose name starts with set, looks up the getter of the
     * matching name on src and copies its value. A missing getter or a null value leaves the
     * target property unchanged, so nulls are never copied.
     */
    static void gettersToSetters(Object src, Object target) {
        if (src == null || target == null) return;

        ReflectUtils.queryMethods(target.getClass(),
                METHOD_PUBLIC, m -> m.getName().startsWith("set"))
                .forEach(m -> {
                    // replaceFirst takes a regex, but set has no special characters and the name
                    // starts with it, so only the prefix is removed: setName becomes Name.
                    String name = m.getName().replaceFirst("set", "");
                    Optional2.ofNullSafe(invokeGetter(src, name))
                            .accept(v -> {
                                // If the setter's parameter type does not accept v, Method.invoke
                                // throws IllegalArgumentException, and invokeMethod does not catch
                                // it.
                                if (v != null) invokeMethod(m, target, v);
                            });
                });
    }

}
