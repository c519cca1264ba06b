/*
 * Resolves resource ids to resource types, managers and resources through ResourceTypeManager, and
 * generates new instance ids. getResourceById chains those steps: id to type, type to manager,
 * then manager to resource. nextId builds text from the node id and a counter shared across the
 * JVM, pads it with UUID characters, and turns the result into a full resource id for the given
 * type.
 */
package io.garnozo.platform.core.impl.resource;

import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceService;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.resource.ResourceTypeManager;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

import java.util.concurrent.atomic.AtomicInteger;

@ServiceBinding(service = "default", value = ResourceService.class)
public class ResourceServiceImpl implements ResourceService {
    private static final Logger LOGGER = Logger.getLogger(ResourceServiceImpl.class);
    /**
     * Static, so every instance of the service draws from one sequence, which starts at 1 each
     * time the class is loaded.
     */
    private static final AtomicInteger counter = new AtomicInteger(0);
    private final static int ID_LENGTH = 16;

    @Override
    public ResourceType getResourceType(RequestContext rc, String id) {
        // The type is found by parsing the id and looking up the RESOURCE_TYPE resource named by
        // its type half.
        return Optional2.ofNullSafe(ResourceId.of(id))
                .map(r -> ResourceTypeManager.get(rc).getResource(rc, r.getResourceType())).get();
    }

    @Override
    public ResourceManager<?> getResourceManager(RequestContext rc, ResourceType resourceType) {
        return Optional2.ofNullSafe(ResourceTypeManager.get(rc))
                .map(f -> f.getResourceManager(rc, resourceType)).get();
    }

    @Override
    public Resource getResourceById(RequestContext rc, String resourceId) {
        return Optional2.ofNullSafe(getResourceType(rc, resourceId))
                .map(rT -> getResourceManager(rc, rT))
                .map(rM -> rM.getResource(rc, resourceId)).get();
    }

    @Override
    public String nextId(RequestContext rc, ResourceType resourceType, String nodeId) {
        final String dbNextId = Integer.toHexString(counter());
        final StringBuilder nextId = new StringBuilder(nodeId + "." + dbNextId);
        // Example: nodeId "n1" and counter 26 give "n1.1a" (5 characters), then "n1.1a." (6), then
        // the last 10 characters of a random UUID to reach 16. Text that is already 16 characters
        // or longer is neither padded nor truncated.
        if (nextId.length() < ID_LENGTH) {
            nextId.append(".");
        }
        if (nextId.length() < ID_LENGTH) {
            nextId.append(Strings.tailOf(Strings.randomUUID(), ID_LENGTH - nextId.length()));
        }
        LOGGER.trace(rc, "Next ID %s generated for resourceType: %s", nextId, resourceType);
        // The padded text goes through Strings.toHexString before being combined with the type
        // into the full id.
        String instanceId = Strings.toHexString(nextId.toString());
        return ResourceId.getResourceId(resourceType, instanceId);
    }

    private synchronized int counter() {
        return counter.incrementAndGet();
    }
}
