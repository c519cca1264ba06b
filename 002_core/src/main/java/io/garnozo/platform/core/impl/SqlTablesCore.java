package io.garnozo.platform.core.impl;

/**
 * Table name constants for core persistence code.
 */
public interface SqlTablesCore {

  /* todo: check for duplicate names... */

  String TOKEN = "token";
  String APPLICATION = "application";
}
