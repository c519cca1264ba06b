/*
 * Describes a database migration resource: its script text and three flags that the runner reads
 * to decide whether to run it, run it only once, or exit the application afterwards.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;

public interface DbMigration extends Resource {

  ResourceType RESOURCE_TYPE = ResourceTypes.PERSIST_DB_MIGRATION;

  Fields.I FIELDS = new Fields.I();

  interface Fields<Q extends DbMigration> extends Resource.Fields<Q> {
    class I implements Fields<DbMigration> {
      private I() {}
    }
  }

  String getScript();

  boolean isOneTime();

  boolean isNeedAppRestart();

  boolean isEnabled();
}
