package io.garnozo.platform.core.config;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;

/**
 * Interface for looking up additional configuration values based on a particular {@link Resource}.
 *
 * See {@link Config} and {@link ConfigurationService}.
 */
public interface ConfigProvider {
  /**
   * This returns a raw string. The resource lets the same key resolve to different values per
   * resource.
   */
  public String getConfig(RequestContext rc, Resource resource, String key);
}
