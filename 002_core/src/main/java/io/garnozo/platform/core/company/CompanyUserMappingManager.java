/*
 * Finds user-to-company mappings through the resource manager bound to a request context, always
 * filtering with EQUAL on the userId field, the companyId field, or both. Lookups by user, and by
 * user and company, return one mapping through findOne, while lookup by company returns every
 * match through getAll.
 */
package io.garnozo.platform.core.company;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.util.BindingType;

import java.util.Collection;

public interface CompanyUserMappingManager extends ResourceManager<CompanyUserMapping> {
  public static final BindingType<CompanyUserMappingManager> BINDING =
      BindingType.of(CompanyUserMappingManager.class);

  public static CompanyUserMappingManager get(RequestContext rc) {
    return ResourceManagers.get(rc, BINDING);
  }

  /**
   * The user must be non-null because its id is read to build the filter; the company arguments
   * below have the same precondition.
   */
  public default CompanyUserMapping getMappingForUser(final RequestContext rc, final User user) {
    return findOne(rc, SimpleQueryFilter.queryFilter(CompanyUserMapping.FIELDS.userId(), FilterOps.EQUAL, user.getId()));
  }

  public default Collection<CompanyUserMapping> getMappingsForCompany(final RequestContext rc,
      final Company company) {
    return getAll(rc, SimpleQueryFilter.queryFilter(CompanyUserMapping.FIELDS.companyId(), FilterOps.EQUAL, company.getId()));
  }

  public default CompanyUserMapping getMappingForUserAndCompany(final RequestContext rc,
      final User user, final Company company) {
    // The two equality filters are joined with and, so a mapping matches only when both its user
    // id and its company id agree.
    return findOne(rc, SimpleQueryFilter.queryFilter(CompanyUserMapping.FIELDS.userId(), FilterOps.EQUAL, user.getId()).and(
        SimpleQueryFilter.queryFilter(CompanyUserMapping.FIELDS.companyId(), FilterOps.EQUAL, company.getId())));
  }

  @Override
  public default Resource.Fields<CompanyUserMapping> getFields() {
    return CompanyUserMapping.FIELDS;
  }
}
