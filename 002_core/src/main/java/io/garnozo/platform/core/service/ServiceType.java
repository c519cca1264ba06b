/*
 * Binding type for a service interface that uses the same class on both sides of the binding. When
 * built as abstract, it reads the configuration property "<service class name>.impl" from
 * RynsConfiguration, trims it and loads that class. The loaded class is kept as the single other
 * binding class only if it is assignable to the service. For non-abstract types, and when that
 * check fails, getOtherBindingClasses returns null.
 */
package io.garnozo.platform.core.service;

import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.util.BiBindingType;
import io.garnozo.platform.core.util.ReflectUtils;
import io.garnozo.platform.core.util.Utils;

import java.util.List;

public class ServiceType<S extends Service> extends BiBindingType<S, S> {

  private final List<Class<S>> otherBindingClasses;

  private ServiceType(Class<S> bindingClass, boolean isAbstract) {
    super(bindingClass, bindingClass);
    otherBindingClasses = isAbstract ? sub(bindingClass) : null;
  }

  public static <S extends Service> ServiceType<S> of(Class<S> serviceClass) {
    return of(serviceClass, false);
  }

  public static <S extends Service> ServiceType<S> of(Class<S> serviceClass, boolean isAbstract) {
    return new ServiceType<>(serviceClass, isAbstract);
  }

  @Override
  public List<Class<S>> getOtherBindingClasses() {
    return otherBindingClasses;
  }

  private static <S extends Service> List<Class<S>> sub(Class<S> serviceClass) {
    String implClassName = RynsConfiguration.get().getProperty(serviceClass.getName() + ".impl");
    Class<?> implClass = ReflectUtils.getClassForName(Utils.applyOrNull(implClassName, String::trim));
    // A class that cannot be loaded, or one that does not implement the service, gives null rather
    // than a list, so callers must handle null.
    return implClass != null && serviceClass.isAssignableFrom(implClass) ? List.of((Class<S>) implClass) : null;
  }

}
