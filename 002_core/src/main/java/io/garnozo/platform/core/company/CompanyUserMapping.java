/*
 * Models a join record holding one company id and one user id, and defines the two query fields
 * that let a manager filter mappings by either id. The default accessors on Fields return those
 * definitions through the shared FIELDS instance.
 */
package io.garnozo.platform.core.company;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

/** Represents a join entity for quickly mapping Users to Companies. */
public interface CompanyUserMapping extends Resource {
  CompanyUserMapping.Fields.I FIELDS = new CompanyUserMapping.Fields.I();

  public String getCompanyId();

  public String getUserId();

  public static interface Fields<Q extends CompanyUserMapping> extends Resource.Fields<Q> {

    public default QueryField<Q> companyId() {
      return field(FIELDS.COMPANY_ID);
    }

    public default QueryField<Q> userId() {
      return field(FIELDS.USER_ID);
    }

    public static class I implements Fields<CompanyUserMapping> {
      private I() {}

      /**
       * Both id fields accept only EQUAL and IN filters; the value function ignores its first
       * argument and reads the id from the mapping being tested.
       */
      private final QueryField<CompanyUserMapping> COMPANY_ID =
          new QueryFieldBuilder<CompanyUserMapping>().setName("companyId").setQueryableClass(CompanyUserMapping.class)
              .setSupportedOps(FilterOps.EQUAL, FilterOps.IN).setValueFunction((c, a) -> a.getCompanyId()).build();

      private final QueryField<CompanyUserMapping> USER_ID =
          new QueryFieldBuilder<CompanyUserMapping>().setName("userId").setQueryableClass(CompanyUserMapping.class)
              .setSupportedOps(FilterOps.EQUAL, FilterOps.IN).setValueFunction((c, a) -> a.getUserId()).build();
    }
  }
}
