/*
 * Handles a ResourcePush request by sending every local provisioning resource of an activation's
 * provider to its external destination. For each resource it checks for a resource mapping.
 * Without one, the resource goes to the ResourcePostOut handler and, if an external copy comes
 * back, a mapping to its external id is recorded through ResourceMappingCreate. With one, the
 * resource goes to the ResourcePutOut handler. Counts of resources seen, created and updated are
 * returned.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ActivationManager;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProvider;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProviderManager;
import io.garnozo.platform.core.provisioning.ResourceMapping;
import io.garnozo.platform.core.provisioning.ResourceMappingCreate;
import io.garnozo.platform.core.provisioning.ResourceMappingManager;
import io.garnozo.platform.core.provisioning.ResourcePostOut;
import io.garnozo.platform.core.provisioning.ResourcePush;
import io.garnozo.platform.core.provisioning.ResourcePutOut;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.util.Strings;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

@HandlerBinding(service = "default", value = ResourcePush.In.class)
public class ResourcePushHandler implements SteppableHandler<ResourcePush.In, ResourcePush.Out> {

    /**
     * Shared provisioning parameter check first, then the empty local hook.
     */
    private final List<HandlerStep<ResourcePush.In, ResourcePush.Out>> validationSteps = List.of(
            ProvisioningUtils::checkProvisioningParams,
            this::doValidations);

    private final List<HandlerStep<ResourcePush.In, ResourcePush.Out>> processingSteps = List.of(
            this::doProcess);

    @Override
    public Collection<HandlerStep<ResourcePush.In, ResourcePush.Out>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<ResourcePush.In, ResourcePush.Out>> getProcessingSteps() {
        return processingSteps;
    }

    public void doValidations(
            RequestContext rc,
            ResourcePush.In in,
            Output.Buildable<ResourcePush.Out> response) {
        // no op
    }

    public void doProcess(
            RequestContext rc,
            ResourcePush.In in,
            Output.Buildable<ResourcePush.Out> response) {

        /**
         * Get the enabled activation for the provisioner and the incoming params.
         */
        ActivationManager activationManager = ActivationManager.get(rc);
        Activation activation = activationManager.getEnabledActivation(rc, in);

        // The activation picks the provider and scopes both the resource stream and each mapping
        // lookup below.
        ProvisioningResourceProvider provider = activationManager.getResourceProvider(rc, activation);
        Stream<ProvisioningResource> resources = ProvisioningResourceProviderManager.get(rc)
                .getProvisioningResources(rc, provider, null, activation);

        // AtomicInteger counters, because the forEach lambda cannot reassign plain local
        // variables.
        AtomicInteger instancesCreated = new AtomicInteger();
        AtomicInteger instancesUpdated = new AtomicInteger();

        ResourceMappingManager resourceMappingManager = ResourceMappingManager.get(rc);
        AtomicInteger resourceCount = new AtomicInteger();
        resources.forEach(
                resource -> {
                    resourceCount.incrementAndGet();
                    ResourceMapping mapping = resourceMappingManager.getMapping(rc, resource, activation);

                    // The mapping decides post or put: no mapping means the external side has no
                    // copy yet.
                    if (mapping == null) {
                        // Post it into the external destination
                        ResourcePostOut.In.Buildable postResource = new ResourcePostOut.In.Buildable();
                        postResource.fromOther(in);
                        postResource.resource.set(resource);
                        postResource.build();
                        Output<ResourcePostOut.Out> postOutput = InputHandler.handle(rc, postResource);
                        // Counted as created once the post handler has been called, before its
                        // output is checked, so a post that returns nothing still counts.
                        instancesCreated.incrementAndGet();

                        // Create Mapping
                        if (postOutput == null || postOutput.getBody() == null ||
                                postOutput.getBody().getResourceExternal() == null) {
                            return;
                        }
                        ResourceExternal resourceExternal = postOutput.getBody().getResourceExternal();

                        ResourceMappingCreate.In.Buildable postResourceMapping = new ResourceMappingCreate.In.Buildable();
                        postResourceMapping.resource.set(resource);
                        // The mapping stores the reply's id value as text, with an empty string
                        // given to Strings.valueOf as the fallback.
                        postResourceMapping.externalResourceId.set(Strings.valueOf(resourceExternal.getValue("id"), ""));
                        postResourceMapping.activation.set(activation);
                        postResourceMapping.build();

                        // The mapping create output is not checked, and the counts do not reflect
                        // it.
                        InputHandler.handle(rc, postResourceMapping);

                    } else {
                        ResourcePutOut.In.Buildable putResource = new ResourcePutOut.In.Buildable();
                        putResource.fromOther(in);
                        putResource.resource.set(resource);
                        putResource.build();
                        // The put output is ignored; the resource counts as updated regardless of
                        // the result.
                        InputHandler.handle(rc, putResource);
                        instancesUpdated.incrementAndGet();
                    }
                }
        );
        // instancesPushed equals instancesCreated plus instancesUpdated.
        response.body.set(new Resp(resourceCount.get(), instancesCreated.get(), instancesUpdated.get()));
        response.addSuccessResponseCode(rc, in);
    }

    /**
     * Holds the three counts; pushed is the number of resources seen, e.g. 4 pushed as 3 created
     * and 1 updated.
     */
    private static class Resp implements ResourcePush.Out {
        private final int instancesPushed;
        private final int instancesUpdated;
        private final int instancesCreated;

        private Resp(int instancesPushed, int instancesCreated, int instancesUpdated) {
            this.instancesPushed = instancesPushed;
            this.instancesUpdated = instancesUpdated;
            this.instancesCreated = instancesCreated;
        }

        @Override
        public int getInstancesUpdated() {
            return instancesUpdated;
        }

        @Override
        public int getInstancesCreated() {
            return instancesCreated;
        }
    }
}
