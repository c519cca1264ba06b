/*
 * Marker interface for service types, with a shared constant DEFAULT string.
 */
package io.garnozo.platform.core.service;

public interface Service {

  String DEFAULT = "default";

}
