/*
 * Stores an activation as a versioned map persisted under the name "activation", with one entry
 * per Columns constant, and implements Activation by reading those entries back.
 * ActivationCreateHandler builds one from a create request and saves it; ActivationManagerImpl
 * reads these through its persistence repository.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.persist.Persistable;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ActivationCreate;
import io.garnozo.platform.core.resource.Resource;

import java.util.Map;

@PersistableBinding(name = "activation", typeName = "io.garnozo.platform.core.impl.provisioning.ActivationPersistable")
public class ActivationPersistable extends VersionedMapPersistable implements Activation, Persistable {

  public ActivationPersistable() {}

  /**
   * Wraps the given id, version and data as they are, without running any of the setters.
   */
  public ActivationPersistable(String id, int version, Map<String, Object> initialData) {
    super(id, version, initialData);
  }

  /**
   * Related resources are stored only as ids from Resource.idOrNull. The two path fields have no
   * setters, so they are written with put directly.
   */
  public ActivationPersistable(ActivationCreate.In in) {
    setEnabled(in.isEnabled());
    setApplicationId(Resource.idOrNull(in.getApplication()));
    setSchemaId(Resource.idOrNull(in.getSchema()));
    setEnvironmentId(Resource.idOrNull(in.getEnvironment()));
    setResourceProviderId(Resource.idOrNull(in.getResourceProvider()));
    setOutboundTransporterId(Resource.idOrNull(in.getOutboundTransporter()));
    put(Columns.outBoundUrlPath, in.getOutBoundUrlPath());
    put(Columns.externalJsonResourcesPath, in.getExternalJsonResourcesPath());
  }

  /**
   * The enum is private, so other classes cannot name these columns and write them only through
   * this class's setters and constructor.
   */
  private enum Columns implements VersionedMapPersistable.Column {
    enabled,
    applicationId,
    schemaId,
    environmentId,
    resourceProviderId,
    outboundTransporterId,
    outBoundUrlPath,
    externalJsonResourcesPath,
  }

  @Override
  public boolean isEnabled() {
    // Uses getBoolean rather than a String cast, since setEnabled stores enabled through put as a
    // boolean.
    return getBoolean(Columns.enabled);
  }

  public void setEnabled(boolean enabled) {
    put(Columns.enabled, enabled);
  }

  @Override
  public String getApplicationId() {
    // The String casts expect each id column to hold a String; any other stored type would throw
    // ClassCastException here.
    return (String) get(Columns.applicationId);
  }

  public void setApplicationId(String applicationId) {
    put(Columns.applicationId, applicationId);
  }

  @Override
  public String getSchemaId() {
    return (String) get(Columns.schemaId);
  }

  public void setSchemaId(String schemaId) {
    put(Columns.schemaId, schemaId);
  }

  @Override
  public String getEnvironmentId() {
    return (String) get(Columns.environmentId);
  }

  public void setEnvironmentId(String environmentId) {
    put(Columns.environmentId, environmentId);
  }

  @Override
  public String getResourceProviderId() {
    return (String) get(Columns.resourceProviderId);
  }

  public void setResourceProviderId(String resourceProviderId) {
    put(Columns.resourceProviderId, resourceProviderId);
  }

  @Override
  public String getOutboundTransporterId() {
    return (String) get(Columns.outboundTransporterId);
  }

  public void setOutboundTransporterId(String outboundTransporterId) {
    put(Columns.outboundTransporterId, outboundTransporterId);
  }

  @Override
  public String getOutBoundUrlPath() {
    return (String) get(Columns.outBoundUrlPath);
  }

  @Override
  public String getExternalJsonResourcesPath() {
    return (String) get(Columns.externalJsonResourcesPath);
  }
}
