/*
 * Presents an external resource record as a Company, reading its fields through the inherited get;
 * instances are created only through the static factory.
 */
package io.garnozo.platform.core.impl.company;

import io.garnozo.platform.core.company.Company;
import io.garnozo.platform.core.repository.ExternalResource;
import io.garnozo.platform.core.resource.ResourceExternal;

public class CompanyExternalResource extends ExternalResource implements Company {

    public static CompanyExternalResource of(ResourceExternal resourceExternal) {
        return new CompanyExternalResource(resourceExternal);
    }

    private CompanyExternalResource(ResourceExternal resourceExternal) {
        super(resourceExternal);
    }

    @Override
    public String getName() {
        // The "name" value is cast directly, so a stored value that is not a String throws
        // ClassCastException.
        return (String) get("name");
    }

}
