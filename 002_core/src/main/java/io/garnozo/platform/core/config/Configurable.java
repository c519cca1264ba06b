package io.garnozo.platform.core.config;

/**
 * Contract for config objects, each identified by its getId() value.
 */
public interface Configurable {
  /**
   * Get ID of config instance.
   *
   * @return ID of config instance.
   */
  String getId();
}
