/*
 * A named HTTP method resource. Its name is set on the builder and copied in at build time, and
 * the private constructor makes builder() the only way to create one.
 */
package io.garnozo.platform.core.impl.request.http;

import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.request.http.HttpMethod;
import io.garnozo.platform.core.resource.ResourceType;

public class HttpMethodImpl extends JavaResource implements HttpMethod {

    private final String name;

    public static HttpMethodImpl.Builder builder(
            final ResourceType resourceType,
            final String instanceId
    ) {
        return new HttpMethodImpl.Builder(resourceType, instanceId);
    }

    private HttpMethodImpl(HttpMethodImpl.Builder builder) {
        super(builder);
        this.name = builder.name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Extends the raw JavaResource.Builder, and setName returns this builder type so calls chain
     * directly; build() takes the last name set, which is null if setName was never called.
     */
    public static class Builder extends JavaResource.Builder {

        private String name;

        private Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        @Override
        public HttpMethodImpl build() {
            return new HttpMethodImpl(this);
        }

        public HttpMethodImpl.Builder setName(String name) {
            this.name = name;
            return this;
        }
    }
}
