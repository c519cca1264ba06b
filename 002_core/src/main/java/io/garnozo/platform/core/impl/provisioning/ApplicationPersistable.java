/*
 * Map-backed persisted form of an Application, bound under the name "application", with its
 * columns in a private enum and the reference id kept in ReferenceIdPersistable's own column. Only
 * name, baseUrl and referenceId have setters here, all package-private, so only this package can
 * call them.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.impl.persist.ReferenceIdPersistable;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.persist.Persistable;
import io.garnozo.platform.core.persist.PersistableBinding;

import java.util.Map;

@PersistableBinding(name = "application", type = ApplicationPersistable.class)
public class ApplicationPersistable extends ReferenceIdPersistable implements Application, Persistable {
  private enum Columns implements VersionedMapPersistable.Column {
    name,
    baseUrl,
    authenticationProviderId,
    slug,
    code,
  }

  /**
   * This is the only constructor here, so each instance starts from an id, a version and an
   * existing data map.
   */
  public ApplicationPersistable(String id, int version, Map<String, Object> initialData) {
    super(id, version, initialData);
  }

  /**
   * Writes to the parent class's referenceId column rather than to one in this class's Columns,
   * and returns whatever put returns.
   */
  String setReferenceId(String referenceId) {
    return put(ReferenceIdPersistable.Columns.referenceId, referenceId);
  }

  String setBaseUrl(String baseUrl) {
    return put(ApplicationPersistable.Columns.baseUrl, baseUrl);
  }

  public String getBaseUrl() {
    return (String) get(ApplicationPersistable.Columns.baseUrl);
  }

  @Override
  public String getName() {
    return (String) get(ApplicationPersistable.Columns.name);
  }

  String setName(String name) {
    return put(ApplicationPersistable.Columns.name, name);
  }

  @Override
  public String getAuthenticationProviderId() {
    return (String) get(ApplicationPersistable.Columns.authenticationProviderId);
  }

  @Override
  public String getSlug() {
    return (String) get(ApplicationPersistable.Columns.slug);
  }

  @Override
  public String getCode() {
    return (String) get(ApplicationPersistable.Columns.code);
  }
}
