/*
 * Declares the company resource type, which carries a name, and one shared field-definition object
 * that company queries are built from.
 */
package io.garnozo.platform.core.company;

import io.garnozo.platform.core.resource.template.ResourceWithName;

/** Represents a company in the platform. */
public interface Company extends ResourceWithName {
  Company.Fields.I FIELDS = new Company.Fields.I();

  public static interface Fields<Q extends Company> extends ResourceWithName.Fields<Q> {

    public static class I implements Company.Fields<Company> {
      /**
       * Private, so FIELDS stays the one shared instance that callers use.
       */
      private I() {}
    }
  }
}
