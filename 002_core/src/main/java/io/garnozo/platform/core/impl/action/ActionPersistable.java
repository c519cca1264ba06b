/*
 * Stores an action as a versioned map keyed by the Columns enum, with typed getters and setters
 * over each entry. Action groups are stored as ids and resolved to group objects on demand through
 * ActionGroupManager. The parent link is written only after ActionManager accepts it as a valid
 * parent; otherwise the stored parent id is cleared.
 */
package io.garnozo.platform.core.impl.action;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.action.ActionGroup;
import io.garnozo.platform.core.action.ActionGroupManager;
import io.garnozo.platform.core.action.ActionManager;
import io.garnozo.platform.core.action.ActionProvisionable;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.policy.Policyable;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;
import java.util.Map;

@PersistableBinding(
  name = "action",
  typeName = "io.garnozo.platform.core.impl.action.ActionPersistable"
)
public class ActionPersistable extends VersionedMapPersistable implements ActionProvisionable {

  private enum Columns implements VersionedMapPersistable.Column {
    actionTypeId, parentActionId, name, actionGroupIds, referenceId
  }

  public ActionPersistable() {
    super();
  }

  public ActionPersistable(String id, int version, Map<String, Object> initialData) {
    super(id, version, initialData);
  }


  @Override
  public String getActionTypeId() {
    return (String) get(Columns.actionTypeId);
  }

  /**
   * The setters hand back put's result rather than this, so calls can't be chained builder-style.
   */
  public String setActionTypeId(String actionTypeId) {
    return put(Columns.actionTypeId, actionTypeId);
  }

  @Override
  public String getName() {
    return (String) get(Columns.name);
  }

  public String setName(String name) {
    return put(Columns.name, name);
  }

  @Override
  public Collection<String> getActionGroupIds() {
    return (Collection<String>) get(Columns.actionGroupIds);
  }

  public Collection<String> setActionGroupIds(Collection<String> actionGroupIds) {
    return put(Columns.actionGroupIds, actionGroupIds);
  }

  @Override
  public Collection<? extends Policyable> getSuperPolicyables(RequestContext rc) {
    return Optional2.ofNullSafe(ActionGroupManager.get(rc))
        .map(s -> s.getAll(rc, SimpleQueryFilter.queryFilter(ActionGroup.FIELDS.id(), FilterOps.IN, getActionGroupIds()))).get();
  }

  @Override
  public String getReferenceId() {
    return (String) get(Columns.referenceId);
  }

  public String setReferenceId(String referenceId) {
    return put(Columns.referenceId, referenceId);
  }

  @Override
  public String getParentActionId() {
    return (String) get(Columns.parentActionId);
  }

  /**
   * Any rejected parent clears the stored parent id instead of keeping the old one. With
   * ActionManagerImpl a null parent is rejected, so passing null detaches the action, and the
   * check compares this action's id, so it should have one before a parent is set.
   */
  public void setParentAction(RequestContext rc, Action parentAction) {
    if (Optional2.ofNullSafe(ActionManager.get(rc)).map(r -> r.isValidParent(rc, this, parentAction)).orElse(false)) {
      // Only the parent's id is stored, matching getParentActionId, which reads the entry back as
      // a String.
      putResourceId(Columns.parentActionId, parentAction);
    } else {
      put(Columns.parentActionId, null);
    }
  }
}
