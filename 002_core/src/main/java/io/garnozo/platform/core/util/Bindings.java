/*
 * Scans packages once for classes that carry a binding annotation and maps each bound type to a
 * supplier of its implementation, then hands out implementations per binding type. The
 * annotation's value names the bound type, and its service member settles duplicates. getImpl
 * reads the cache held in the BiBindingType first, and only on a miss does it call the stored
 * supplier and cache the result there. With the test flag set, a TestRequestContext is asked
 * first.
 */
package io.garnozo.platform.core.util;

import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.TestRequestContext;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class Bindings<A extends Annotation, I, T> {
	
	private static final Logger LOGGER = Logger.getLogger(Bindings.class);

	private static final String SINGLETON_METHOD_NAME = "get";

	private final Map<Class<? extends T>, ImplSupplier<I>> bindingsMap;

	private final Class<I> implClass;

	/**
	 * Read once when the class loads; it decides which class of returns.
	 */
	private static final boolean IS_TEST_ENVIRONMENT =
			(boolean) AppConfig.getBoolean("io.garnozo.platform.init.environment.is.test.enabled", false).get();
	
	/**
	 * The scan packages come from configuration under the annotation's class name plus
	 * ".scanPackages", with the default binding package used when that key is absent.
	 */
	public static <A extends Annotation, I, T> Bindings<A, I, T> of(Class<A> bindingClass, Class<I> implClass) {
		return of(
				bindingClass,
				implClass,
				RynsConfiguration.get().getProperty(bindingClass.getName() + ".scanPackages", ReflectUtils.DEFAULT_BINDING_PACKAGE));
	}

	public static <A extends Annotation, I, T> Bindings<A, I, T> of(
			Class<A> bindingClass,
			Class<I> implClass,
			String scanPackages) {

		if (IS_TEST_ENVIRONMENT) {
			return new WithTest<>(bindingClass, implClass, scanPackages);
		}
		
		return new Bindings<>(bindingClass, implClass, scanPackages);
	}

	private Bindings(Class<A> bindingClass, Class<I> implClass, String scanPackages) {
		StopWatch stopWatch = StopWatch.startNew();
		this.implClass = implClass;
		bindingsMap = new HashMap<>();
		Stream<? extends Class<?>> stream =
				ReflectUtils.getAnnotatedClasses(bindingClass, Strings.splitToNonEmptyArray(scanPackages, ","));
		stream.forEach(c -> {
			A binding = c.getAnnotation(bindingClass);
			if (binding != null) {
				Class<? extends T> typeClass = (Class<? extends T>) ReflectUtils.invokeDeclaredNoParamMethod(binding, "value");
				String service = (String) ReflectUtils.invokeDeclaredNoParamMethod(binding, "service");
				// For a class with no factory method, this builds the instance right away, during
				// the scan.
				Supplier<I> supplier = Bindings.getSupplierMethod(implClass, c);
				addBindingSupplierToMap(bindingsMap, service, supplier, typeClass);
			} else {
				LOGGER.error("binding is null for class: %s", c);
			}
		});

		LOGGER.info(
				" %d ms for %d bindings bindingClass: %s implClass: %s scanPackage(s): %s",
				stopWatch.stop(),
				bindingsMap.size(),
				bindingClass,
				implClass,
				scanPackages);
	}

	/**
	 * Prefers a public static ImplMethod-annotated method with no parameters whose return type
	 * fits implClass, then the public static get method; the supplier invokes that method on every
	 * call. If neither exists, one instance is created now and every call returns it.
	 */
	static <I> Supplier<I> getSupplierMethod(Class<I> implClass, Class<?> cls) {
		Method method = Utils.supplyFirstNonNull(
				() -> ReflectUtils
						.getDeclaredAnnotatedPublicStaticMethods(cls, ImplMethod.class)
						.filter(m -> implClass.isAssignableFrom(m.getReturnType()))
						.filter(m -> Utils.isNullOrEmpty(m.getParameterTypes()))
						.findFirst()
						.orElse(null),
				() -> ReflectUtils.getPublicStaticMethod(SINGLETON_METHOD_NAME, cls));

		if (method != null) {
			return execMethod(method);
		}

		I impl = Utils.castOrNull(ReflectUtils.newInstance(cls));
		return () -> impl;
	}

	/**
	 * Only the first supplier per type is stored, unless a later one has a null or empty service
	 * name that differs from the stored one, in which case the later one replaces it. Otherwise
	 * the newcomer is dropped, with a warning only when the stored name is non-empty: stored "a"
	 * and new "b" warns and keeps "a"; stored "" and new "b" keeps "" silently; stored null and
	 * new "" replaces it.
	 */
	static <I, T> void addBindingSupplierToMap(Map<Class<? extends T>, ImplSupplier<I>> bindingsMap, String service, Supplier<I> supplier, Class<? extends T> typeClass) {
		ImplSupplier<I> implSupplier = new ImplSupplier<>(service, supplier);
		ImplSupplier<I> inserted = Maps.getOrPut(bindingsMap, typeClass, () -> implSupplier);
		if (inserted != implSupplier) {
			if (!Objects.equals(inserted.serviceName, implSupplier.serviceName) &&
					Utils.isNullOrEmpty(implSupplier.serviceName)) {
				// old has a service name, new has none. Update map with new
				bindingsMap.put(typeClass, implSupplier);

			} else if (!Utils.isNullOrEmpty(inserted.serviceName)) {
				// old has a service name and is kept; new is ignored

				LOGGER.warn(
						"Duplicate bindings for type: %s old: %s new: %s",
						typeClass,
						inserted,
						implSupplier);
			}
		}
	}

	private static class ImplSupplier<I> {

		private final String serviceName;
		private final Supplier<I> supplier;

		private ImplSupplier(String serviceName, Supplier<I> supplier) {
			this.serviceName = serviceName;
			this.supplier = supplier;
		}

		@Override
		public String toString() {
			return "serviceName = " + serviceName + " supplier = " + supplier;
		}

	}

	/**
	 * Each call invokes the static method again; invocation failures are logged and give null for
	 * that call.
	 */
	private static <I> Supplier<I> execMethod(Method m) {
		return () -> {
			if (m != null) {

				try {
					return (I) m.invoke(null);

				} catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
					LOGGER.error(e, "While Executing Binding provider method");
				}
			}
			return null;
		};
	}

	/**
	 * Resolves and caches on a miss. set keeps whichever value arrived first, and a null result is
	 * not kept, so an unresolved type is looked up again on the next call.
	 */
	public I getImpl(RequestContext rc, BiBindingType<I, T> bindingType) {
		I bindingValue = bindingType.get(rc);
		if (bindingValue == null) 
			return bindingType.set(getImpl(bindingType));

		return bindingValue;
	}

	/**
	 * Falls back to the other binding classes in order and returns the first non-null
	 * implementation.
	 */
	private I getImpl(BiBindingType<I, T> bindingType) {
		I impl = getImpl(bindingType.getBindingTypeClass());
		if (impl == null) {
			List<Class<T>> otherBindingClasses = bindingType.getOtherBindingClasses();
			if (otherBindingClasses != null) {
				for (Class<T> bindingCls : otherBindingClasses) {
					I otherImpl = getImpl(bindingCls);
					if (otherImpl != null) {
						return otherImpl;
					}
				}
			}
		}
		return impl;
	}

	private I getImpl(Class<T> typeClass) {
		return Optional2.ofNullSafe(bindingsMap.get(typeClass))
				.map(s -> s.supplier.get())
				.get();
	}


	/**
	 * When rc is a TestRequestContext, its getBindingImpl result is used ahead of the normal
	 * lookup and is not cached.
	 */
	private static class WithTest<A extends Annotation, I, T> extends Bindings<A, I, T> {

		private WithTest(Class<A> bindingClass, Class<I> implClass, String scanPackages) {
			super(bindingClass, implClass, scanPackages);
		}

		@Override
		public I getImpl(RequestContext rc, BiBindingType<I, T> bindingType) {
			return Optional2.ofNullSafeCast(rc, TestRequestContext.class)
					.map(c -> (I)c.getBindingImpl(bindingType))
					.orElseGet(() -> super.getImpl(rc, bindingType));
		}
	}
}
