/*
 * Handles a ResourcePull request by fetching resources from an activation's external source and
 * folding them into local provisioning resources. Processing finds the enabled activation, caches
 * any outbound params in the request attributes under a key built from the activation id, then
 * asks the ResourceGetOut handler for the external resources. Each external resource that matches
 * an existing local resource goes to the ResourceUpdate handler and the rest go to ResourceCreate,
 * with created, updated and failed counts kept. Afterwards, metadata from the external response is
 * stored as a pull status and the counts are returned. An email allowlist check, governed by a
 * configuration flag read once, sits beside this flow.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.cache.CacheMap;
import io.garnozo.platform.core.cache.CacheService;
import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.logging.Loggable;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ActivationManager;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProvider;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProviderManager;
import io.garnozo.platform.core.provisioning.ResourceCreate;
import io.garnozo.platform.core.provisioning.ResourceGetOut;
import io.garnozo.platform.core.provisioning.ResourcePull;
import io.garnozo.platform.core.provisioning.ResourcePullStatus;
import io.garnozo.platform.core.provisioning.ResourcePullStatusCreateOrUpdate;
import io.garnozo.platform.core.provisioning.ResourceUpdate;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

@HandlerBinding(service = "default", value = ResourcePull.In.class)
public class ResourcePullHandler implements SteppableHandler<ResourcePull.In, ResourcePull.Out> {

    private static final Logger LOGGER = Logger.getLogger(ResourcePullHandler.class);

    /**
     * Shared provisioning parameter check first, then the empty local hook.
     */
    private final List<HandlerStep<ResourcePull.In, ResourcePull.Out>> validationSteps = List.of(
            ProvisioningUtils::checkProvisioningParams,
            this::doValidations);

    private final List<HandlerStep<ResourcePull.In, ResourcePull.Out>> processingSteps = List.of(
            this::doProcess);

    /**
     * When set (the default), every email counts as allowlisted.
     */
    private static final SupplyOnce<Boolean> BYPASS
            = SupplyOnce.withSupplier(
            () -> AppConfig.getBoolean(ResourcePullHandler.class.getName() + ".bypassAllowlist", true).get());

    /**
     * Per-instance set built on first use by getSyncEmailSet; emailAllowlisted reads it only when
     * BYPASS is off.
     */
    private SupplyOnce<Set<String>> allowlistedEmails = SupplyOnce.withSupplier(ResourcePullHandler::getSyncEmailSet);

    @Override
    public Collection<HandlerStep<ResourcePull.In, ResourcePull.Out>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<ResourcePull.In, ResourcePull.Out>> getProcessingSteps() {
        return processingSteps;
    }

    public void doValidations(
            RequestContext rc,
            ResourcePull.In in,
            Output.Buildable<ResourcePull.Out> response) {
        // no op
    }

    public void doProcess(
            RequestContext rc,
            ResourcePull.In in,
            Output.Buildable<ResourcePull.Out> response) {

        /**
         * Get the enabled activation for the provisioner and the incoming params.
         */
        ActivationManager activationManager = ActivationManager.get(rc);
        // This activation's id keys the cached params, and the activation also selects the
        // provider, the match lookup and the pull status record.
        Activation activation = activationManager.getEnabledActivation(rc, in);

        /**
         * Store the out-bound params in the request attributes cache.
         */
        if (!Utils.isNullOrEmpty(in.getData())) {
            // The entry key is the activation id plus .out.bound.params, e.g. 42.out.bound.params
            // for id 42, in the request-attributes cache map fetched or added through
            // CacheService.
            Optional2.ofNullSafe(CacheService.get(rc))
                    .map(rc, RequestContext.REQUEST_ATTRIBUTES, CacheService::getOrAdd)
                    .map(CacheMap::getValue)
                    .accept(m -> m.put(activation.getId() + ".out.bound.params", in.getData()));
        }

        /**
         * Fetch resources from external source.
         */
        ResourceGetOut.In.Buildable getOutReq = new ResourceGetOut.In.Buildable();
        // fromOther copies the shared params from this request; the resource id is then set
        // explicitly on the get request.
        getOutReq.fromOther(in);
        getOutReq.resourceId.set(in.getResourceId());
        getOutReq.build();
        Output<ResourceGetOut.Out> out = InputHandler.handle(rc, getOutReq);

        // A null output, or one carrying a failure, error or validation code, ends in the
        // NOT_FOUND branch below.
        if (out != null && !Output.isFailureOrErrorOrValidation(out)) {
            Collection<ResourceExternal> externalResources = Optional2.ofNullSafe(out.getBody())
                    .map(ResourceGetOut.Out::getExternalResources)
                    .get();
            // Also reached when the body itself is null; ends with a warning, no counts and no
            // pull status record.
            if (externalResources == null) {
                response.addWarningResponseCode(rc, in, "no external resources found");
                return;
            }
            AtomicInteger resourcesCreated = new AtomicInteger();
            AtomicInteger resourcesUpdated = new AtomicInteger();
            AtomicInteger resourcesFailed = new AtomicInteger();

            // Looked up once and reused for every match query in the loop.
            ProvisioningResourceProvider provider = activationManager.getResourceProvider(rc, activation);

            /**
             * Update each external resource that matches an existing resource, create the rest.
             */
            for (ResourceExternal resourceExternal : externalResources) {
                LOGGER.debug(rc, "Processing external resource: %s", resourceExternal);
                Stream<ProvisioningResource> prs = Optional2.ofNullSafe(
                        ProvisioningResourceProviderManager.get(rc)
                                .getMatchingResources(rc, provider, resourceExternal, activation))
                            .orElseGet(Stream::empty);
                // Only one match is used: if several local resources match, findAny picks just one
                // of them to update.
                Optional<ProvisioningResource> matchingResource = prs.findAny();
                if (matchingResource.isPresent()) {
                    ProvisioningResource existingResource = matchingResource.get();
                    ResourceUpdate.In.Buildable updateResource = new ResourceUpdate.In.Buildable();
                    updateResource.fromOther(in);
                    updateResource.externalResource.set(resourceExternal);
                    updateResource.provisioningResource.set(existingResource);
                    updateResource.activation.set(activation);
                    updateResource.build();
                    Output<ProvisioningResource> updateOutput = InputHandler.handle(rc, updateResource);
                    // Any output that is not a success counts as failed and is logged with the
                    // external id, not the whole external resource.
                    if (Output.isSuccess(updateOutput)) {
                        resourcesUpdated.incrementAndGet();
                    } else {
                        resourcesFailed.incrementAndGet();
                        LOGGER.error(rc, "Unable to update resource: %s activation: %s external: %s",
                                existingResource, activation, ProvisioningUtils.extractExternalResourceId(resourceExternal));
                    }
                } else {
                    ResourceCreate.In.Buildable createResource = new ResourceCreate.In.Buildable();
                    createResource.fromOther(in);
                    createResource.externalResource.set(resourceExternal);
                    createResource.activation.set(activation);
                    createResource.build();
                    Output<ProvisioningResource> createOutput = InputHandler.handle(rc, createResource);
                    // As with updates, a non-success create counts as failed, so each external
                    // resource adds exactly one to created, updated or failed.
                    if (Output.isSuccess(createOutput)) {
                        resourcesCreated.incrementAndGet();
                    } else {
                        LOGGER.error(rc, "Unable to create resource :%s, activation: %s",
                                ProvisioningUtils.extractExternalResourceId(resourceExternal), activation);
                        resourcesFailed.incrementAndGet();
                    }
                }
            }

            /**
             * Send the external response object as meta-data, for further processing if needed.
             */
            saveParamsFromPullRun(rc, out.getBody().getExternalResponse(), activation);

            /**
             * Create the response with the received, created, updated and failed counts.
             */
            response.body.set(new Resp(externalResources.size(), resourcesCreated.get(), resourcesUpdated.get(), resourcesFailed.get()));
            response.addSuccessResponseCode(rc, in);
        } else {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.NOT_FOUND, "resource from external source");
        }
    }

    /**
     * Turns the raw external response into a ResourceExternal through the activation manager and
     * hands it, with the activation, to the ResourcePullStatusCreateOrUpdate handler. The
     * resulting status is only logged, so its outcome does not change the pull response.
     */
    private void saveParamsFromPullRun(RequestContext rc, Object extRes, Activation activation) {
        // Store the metadata from the external response as the resource pull status.

        ResourcePullStatusCreateOrUpdate.In in = new ResourcePullStatusCreateOrUpdate.In();
        in.activation.set(activation);

        ResourceExternal data = ActivationManager.get(rc).getMetadataFromExtResponse(rc, activation, extRes);

        in.data.set(data);
        Output<ResourcePullStatus> resourcePullStatusOutput = InputHandler.handle(rc, in);
        var status = Optional2.ofNullSafe(resourcePullStatusOutput).map(Output::getBody).get();

        LOGGER.info(rc, "ResourcePullStatus: %s for activation: %s", status, activation);
    }

    /**
     * With BYPASS on, returns true for any email without building the set.
     */
    public Boolean emailAllowlisted(String email) {
        if (BYPASS.get()) {
            return true;
        }
        return allowlistedEmails.get().contains(email);
    }

    /**
     * Both branches return an empty set, immutable with bypass on and a new mutable set otherwise,
     * so with bypass off emailAllowlisted reports every email as not allowlisted.
     */
    private static Set<String> getSyncEmailSet() {
        if (BYPASS.get()) {
            return Set.of();
        }
        return new HashSet<>();
    }

    private static class Resp implements ResourcePull.Out, Loggable {
        private final int resourcesReceived;
        private final int resourcesUpdated;
        private final int resourcesCreated;
        private final int resourcesFailed;

        /**
         * Argument order is received, created, updated, failed, which differs from the field
         * order; doProcess passes them in this argument order.
         */
        private Resp(int resourcesReceived, int resourcesCreated, int resourcesUpdated, int resourcesFailed) {
            this.resourcesReceived = resourcesReceived;
            this.resourcesUpdated = resourcesUpdated;
            this.resourcesCreated = resourcesCreated;
            this.resourcesFailed = resourcesFailed;
        }

        @Override
        public int getResourcesReceived() {
            return resourcesReceived;
        }

        @Override
        public int getResourcesUpdated() {
            return resourcesUpdated;
        }

        @Override
        public int getResourcesCreated() {
            return resourcesCreated;
        }

        @Override
        public int getResourcesFailed() {
            return resourcesFailed;
        }

        @Override
        public String toLogString() {
            // Compact log form, e.g. R5,C2,U2,F1 for 5 received, 2 created, 2 updated and 1
            // failed.
            return String.format("R%d,C%d,U%d,F%d", resourcesReceived, resourcesCreated, resourcesUpdated, resourcesFailed);
        }
    }
}
