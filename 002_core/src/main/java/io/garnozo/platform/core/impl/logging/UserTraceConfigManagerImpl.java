/*
 * Registers the default UserTraceConfigManager and names UserTraceConfigPersistable as the class
 * its user trace configuration records are persisted through.
 */
package io.garnozo.platform.core.impl.logging;

import io.garnozo.platform.core.logging.UserTraceConfigManager;
import io.garnozo.platform.core.resource.ResourceManagerBinding;

/**
 * @see UserTraceConfigPersistable
 * @see io.garnozo.platform.core.impl.persist.VersionedMapPersistable
 */
@ResourceManagerBinding(service = "default", value = UserTraceConfigManager.class)
public class UserTraceConfigManagerImpl implements UserTraceConfigManager {

   @Override
   public Class<UserTraceConfigPersistable> getPersistableClass() {
      return UserTraceConfigPersistable.class;
   }
}
