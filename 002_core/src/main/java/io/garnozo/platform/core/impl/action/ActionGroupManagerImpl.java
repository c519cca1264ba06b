/*
 * Registers the default ActionGroupManager. Its only behavior of its own is naming
 * ActionGroupPersistable as the stored class.
 */
package io.garnozo.platform.core.impl.action;

import io.garnozo.platform.core.action.ActionGroupManager;
import io.garnozo.platform.core.resource.ResourceManagerBinding;

@ResourceManagerBinding(
  service = "default",
  value = ActionGroupManager.class
)
public class ActionGroupManagerImpl implements ActionGroupManager {

  @Override
  public Class<ActionGroupPersistable> getPersistableClass() {
    return ActionGroupPersistable.class;
  }

}
