/*
 * Resolves activations and the resources they point to. Reads go through the repository list, and
 * the application, schema, provider and transporter lookups turn stored ids into resources through
 * their own managers. Outbound URLs are made by formatting the activation's path with tokens from
 * the schema, the resource id and request-scoped parameters, then appending it to the
 * application's base URL.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.application.ApplicationManager;
import io.garnozo.platform.core.cache.CacheMap;
import io.garnozo.platform.core.cache.CacheService;
import io.garnozo.platform.core.environment.Environment;
import io.garnozo.platform.core.persist.PersistenceRepository;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ActivationManager;
import io.garnozo.platform.core.provisioning.OutboundTransporter;
import io.garnozo.platform.core.provisioning.OutboundTransporterManager;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProvider;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProviderManager;
import io.garnozo.platform.core.provisioning.Schema;
import io.garnozo.platform.core.provisioning.SchemaManager;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Function3;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

/**
 * ActivationManager for the default service. Reads go through the repositories from the supplier
 * and the persisted activations.
 */
@ResourceManagerBinding(
    service = "default",
    value = ActivationManager.class)
public class ActivationManagerImpl implements ActivationManager, MultiRepositoryResourceManager<Activation> {
  private final SupplyOnce<Collection<ResourceRepository<Activation>>> repositories;

  public ActivationManagerImpl() {
    // A null supplier is allowed; the Optional2 guard in the constructor then adds nothing,
    // leaving only the persistence repository.
    this(null);
  }

  protected ActivationManagerImpl(Supplier<Collection<ResourceRepository<Activation>>> supplier) {
    // Supplied repositories come first, then the persistence-backed repository for
    // ActivationPersistable, which ActivationCreate saves to. Made unmodifiable and built once.
    repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<Activation>>())
        .accept(l -> Optional2.ofNullSafe(supplier).map(s -> l.addAll(s.get())))
        .accept(l -> l.add((ResourceRepository) Utils.castOrNull(PersistenceRepository.of(ActivationPersistable.class), ResourceRepository.class)))
        .map(Collections::unmodifiableList).get());
  }

  @Override
  public Collection<ResourceRepository<Activation>> getRepositories() {
    return repositories.get();
  }

  @Override
  public Activation getEnabledActivation(RequestContext rc, Application application, Schema schema, Environment environment) {
    // Joins four equality conditions with and: the same three ids that ActivationCreateHandler
    // checks for duplicates, plus enabled equal to true, so a disabled match is not returned.
    QueryFilter<Activation> queryFilter = FilterOps.EQUAL.queryFilter(Activation.FIELDS.applicationId(), Resource.idOrNull(application))
        .and(FilterOps.EQUAL.queryFilter(Activation.FIELDS.enabled(), true))
        .and(FilterOps.EQUAL.queryFilter(Activation.FIELDS.schemaId(), Resource.idOrNull(schema)))
        .and(FilterOps.EQUAL.queryFilter(Activation.FIELDS.environmentId(), Resource.idOrNull(environment)));
    return Optional2.ofNullSafe(findOne(rc, queryFilter)).get();
  }

  @Override
  public ProvisioningResourceProvider getResourceProvider(RequestContext rc, Activation activation) {
    // The Optional2 chain stops at a null activation or a null id, so the manager is called only
    // when an id is present.
    return Optional2.ofNullSafe(activation).map(Activation::getResourceProviderId)
        .map(rp -> (ProvisioningResourceProvider) ProvisioningResourceProviderManager.get(rc).getResource(rc, rp)).get();
  }

  @Override
  public Application getApplication(RequestContext rc, Activation activation) {
    return Optional2.ofNullSafe(activation).map(Activation::getApplicationId)
        .map(a -> ApplicationManager.get(rc).getResource(rc, a)).get();
  }

  @Override
  public Schema getSchema(RequestContext rc, Activation activation) {
    return Optional2.ofNullSafe(activation).map(Activation::getSchemaId)
        .map(a -> SchemaManager.get(rc).getResource(rc, a)).get();
  }

  @Override
  public OutboundTransporter getOutBoundTransporter(RequestContext rc, Activation activation) {
    // orElse gets its argument as an ordinary Java method argument, so
    // HttpOutboundTransporterImpl.get() is evaluated on every call. Its result is returned
    // whenever the chain ends empty, such as for a null activation or transporter id.
    return Optional2.ofNullSafe(activation).map(Activation::getOutboundTransporterId)
        .map(a -> OutboundTransporterManager.get(rc).getResource(rc, a))
        .orElse(HttpOutboundTransporterImpl.get());
  }

  protected ResourceExternal getOutBoundParams(RequestContext rc, Activation activation, String resourceId) {
    ResourceExternalMap tokens = new ResourceExternalMap();
    // schema.path and resourceId are added only when the schema resolves, with nulls replaced by
    // empty strings, so neither token holds null when present.
    Optional2.ofNullSafe(getSchema(rc, activation)).accept(s -> {
      tokens.put("schema.path", Utils.firstNonNull(s.getPath(), ""));
      tokens.put("resourceId", Utils.firstNonNull(resourceId, ""));
    });
    // Reads the request-attributes cache entry keyed by the activation id plus
    // ".out.bound.params"; for id a1 the key is "a1.out.bound.params". A value that is not a Map
    // falls back to an empty map.
    var contextParams = (Map<String, Object>) Optional2.ofNullSafe(CacheService.get(rc))
        .map(rc, RequestContext.REQUEST_ATTRIBUTES, CacheService::get).map(CacheMap::getValue)
        .map(m -> m.get(activation.getId() + ".out.bound.params")).castGetOrElse(Map.class, Map.of());
    if (!Utils.isNullOrEmpty(contextParams)) {
      // putAll runs after the schema tokens, so a context entry named schema.path or resourceId
      // replaces them.
      tokens.putAll(contextParams);
    }
    return tokens;
  }

  @Override
  public String getOutBoundUrl(RequestContext rc, Activation activation, String resourceId) {
    Application application = getApplication(rc, activation);
    String baseUrl = ApplicationManager.get(rc).getBaseUrl(rc, application);
    // A null path gives an empty relative part, so the result is just the base URL.
    String relative = Optional2.ofNullSafe(activation.getOutBoundUrlPath())
        .map(u -> Strings.formatWithNamedTokens(u, getOutBoundParams(rc, activation, resourceId)))
        .orElse("");
    // Plain concatenation with no separator added; any slash between base and path must come from
    // one of them.
    return baseUrl + relative;
  }

  @Override
  public ResourceExternal getMetadataFromExtResponse(RequestContext rc, Activation activation, Object out) {
    // Only ActivationImpl carries an extractor; for any other Activation type, such as
    // ActivationPersistable, the cast step leaves the chain empty and no function is applied.
    return Optional2.ofNullSafeCast(activation, ActivationImpl.class)
        .map(ActivationImpl::getExtResMetadataExtractor)
        .map(rc, activation, out, Function3::apply).get();
  }


}
