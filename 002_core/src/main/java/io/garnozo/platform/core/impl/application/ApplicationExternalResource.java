/*
 * Presents an external resource record as an Application. Each getter reads one property from the
 * wrapped record by its string key and casts the value to String.
 */
package io.garnozo.platform.core.impl.application;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.repository.ExternalResource;
import io.garnozo.platform.core.resource.ResourceExternal;

public class ApplicationExternalResource extends ExternalResource implements Application {

    /**
     * The constructor is private, so instances are created only through of.
     */
    public static ApplicationExternalResource of(ResourceExternal resourceExternal) {
        return new ApplicationExternalResource(resourceExternal);
    }

    private ApplicationExternalResource(ResourceExternal resourceExternal) {
        super(resourceExternal);
    }

    @Override
    public String getAuthenticationProviderId() {
        // If the record holds a non-String value under this key, the cast throws
        // ClassCastException. The other getters behave the same way.
        return (String) get("authenticationProviderId");
    }

    @Override
    public String getSlug() {
        return (String) get("slug");
    }

    @Override
    public String getName() {
        return (String) get("name");
    }

    @Override
    public String getCode() {
        return (String) get("code");
    }
}
