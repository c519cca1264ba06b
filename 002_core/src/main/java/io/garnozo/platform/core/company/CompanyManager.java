/*
 * Looks up companies through the resource manager bound to a request context, and adds lookup of a
 * single company by exact name.
 */
package io.garnozo.platform.core.company;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;
import io.garnozo.platform.core.util.Strings;

public interface CompanyManager extends ResourceManager<Company> {
  public static final BindingType<CompanyManager> BINDING = BindingType.of(CompanyManager.class);

  public static CompanyManager get(RequestContext rc) {
    return ResourceManagers.get(rc, BINDING);
  }

  /**
   * A null or empty name returns null at once and runs no query; any other name is matched with an
   * EQUAL filter on the name field through findOne.
   */
  public default Company getByName(final RequestContext rc, final String companyName) {
    if (Strings.isNullOrEmpty(companyName)) {
      return null;
    }
    return findOne(rc, FilterOps.EQUAL.queryFilter(Company.FIELDS.name(), companyName));
  }

  /**
   * Points the generic manager at the company field definitions, so its queries resolve fields
   * against Company.
   */
  @Override
  public default Resource.Fields<Company> getFields() {
    return Company.FIELDS;
  }
}
