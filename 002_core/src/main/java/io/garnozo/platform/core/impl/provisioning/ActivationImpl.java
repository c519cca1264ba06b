/*
 * Immutable in-memory Activation built through its nested Builder: setters collect values, build
 * copies them into final fields, and the getters return them. Related resources are held by id
 * only, taken with Resource.idOrNull when set. The extractor function is not part of Activation;
 * ActivationManagerImpl reaches it by casting to this class, to turn an external response into
 * metadata.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.environment.Environment;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProvider;
import io.garnozo.platform.core.provisioning.Schema;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Function3;

public class ActivationImpl extends JavaResource implements Activation {
  private final boolean enabled;
  private final String applicationId;
  private final String schemaId;
  private final String environmentId;
  private final String resourceProviderId;
  private final String outboundTransporterId;
  private final String outBoundUrlPath;
  private final String externalJsonResourcesPath;
  /**
   * Takes the request context, this activation and the raw external output and yields a
   * ResourceExternal; it is read through getExtResMetadataExtractor.
   */
  private final Function3<RequestContext, Activation, Object, ResourceExternal> extResMetadataExtractor;

  /**
   * This is the only way to get a Builder, since its constructor is private.
   */
  public static Builder builder(ResourceType resourceType, String instanceId) {
    return new Builder(resourceType, instanceId);
  }

  /**
   * Values are copied at build time, so setter calls on the same Builder after build do not change
   * an instance already built.
   */
  private ActivationImpl(Builder builder) {
    super(builder);
    this.enabled = builder.enabled;
    this.applicationId = builder.applicationId;
    this.schemaId = builder.schemaId;
    this.environmentId = builder.environmentId;
    this.resourceProviderId = builder.resourceProviderId;
    this.outboundTransporterId = builder.outboundTransporterId;
    this.outBoundUrlPath = builder.outBoundUrlPath;
    this.externalJsonResourcesPath = builder.externalJsonResourcesPath;
    this.extResMetadataExtractor = builder.extResMetadataExtractor;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public String getApplicationId() {
    return applicationId;
  }

  @Override
  public String getSchemaId() {
    return schemaId;
  }

  @Override
  public String getEnvironmentId() {
    return environmentId;
  }

  @Override
  public String getResourceProviderId() {
    return resourceProviderId;
  }

  @Override
  public String getOutboundTransporterId() {
    return outboundTransporterId;
  }

  @Override
  public String getOutBoundUrlPath() {
    return outBoundUrlPath;
  }

  @Override
  public String getExternalJsonResourcesPath() {
    return externalJsonResourcesPath;
  }

  public Function3<RequestContext, Activation, Object, ResourceExternal> getExtResMetadataExtractor() {
    return extResMetadataExtractor;
  }

  public static class Builder extends JavaResource.Builder {
    /**
     * Stays false unless setEnabled is called; every other builder field defaults to null.
     */
    private boolean enabled;
    private String applicationId;
    private String schemaId;
    private String environmentId;
    private String resourceProviderId;
    private String outboundTransporterId;
    private String outBoundUrlPath;
    private String externalJsonResourcesPath;
    private Function3<RequestContext, Activation, Object, ResourceExternal> extResMetadataExtractor;

    private Builder(ResourceType resourceType, String instanceId) {
      super(resourceType, instanceId);
    }

    @Override
    public ActivationImpl build() {
      return new ActivationImpl(this);
    }

    public Builder setEnabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    /**
     * Keeps only the id from Resource.idOrNull, not the Application object, so getApplication in
     * the manager must look it up again by id.
     */
    public Builder setApplication(Application application) {
      this.applicationId = Resource.idOrNull(application);
      return this;
    }

    public Builder setSchema(Schema schema) {
      this.schemaId = Resource.idOrNull(schema);
      return this;
    }

    public Builder setEnvironment(Environment environment) {
      this.environmentId = Resource.idOrNull(environment);
      return this;
    }

    /**
     * Uses the same id-only pattern as setApplication, while the outbound transporter below is set
     * directly as an id string.
     */
    public Builder setResourceProvider(ProvisioningResourceProvider resourceProvider) {
      this.resourceProviderId = Resource.idOrNull(resourceProvider);
      return this;
    }

    public Builder setOutboundTransporterId(String outboundTransporterId) {
      this.outboundTransporterId = outboundTransporterId;
      return this;
    }

    public Builder setOutBoundUrlPath(String outBoundUrlPath) {
      this.outBoundUrlPath = outBoundUrlPath;
      return this;
    }

    public Builder setExternalJsonResourcesPath(String externalJsonResourcesPath) {
      this.externalJsonResourcesPath = externalJsonResourcesPath;
      return this;
    }

    /**
     * May stay null, in which case getMetadataFromExtResponse has no function to apply.
     */
    public Builder setExtResMetadataExtractor(Function3<RequestContext, Activation, Object, ResourceExternal> extResMetadataExtractor) {
      this.extResMetadataExtractor = extResMetadataExtractor;
      return this;
    }
  }

}
