/*
 * Stores an action group as a versioned map keyed by the Columns enum. Create and update inputs
 * are both reduced to a name plus the id lists of their actions and applications, and the getters
 * read those entries back with casts. The three-argument constructor rebuilds an instance from a
 * stored id, version and data map.
 */
package io.garnozo.platform.core.impl.action;

import io.garnozo.platform.core.action.ActionGroupCreate;
import io.garnozo.platform.core.action.ActionGroupProvisionable;
import io.garnozo.platform.core.action.ActionGroupUpdate;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.policy.Policyable;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;

import java.util.Collection;
import java.util.Map;

@PersistableBinding(
  name = "action_group",
  typeName = "io.garnozo.platform.core.impl.action.ActionGroupPersistable"
)
public class ActionGroupPersistable extends VersionedMapPersistable implements ActionGroupProvisionable {

  @Override
  public Collection<? extends Policyable> getSuperPolicyables(RequestContext requestContext) {
    return null;
  }

  /**
   * These constants are the keys passed to put and get, and they cover every field this class
   * stores.
   */
  private enum Columns implements VersionedMapPersistable.Column {
    name, actionIds, applicationIds
  }

  public ActionGroupPersistable(ActionGroupCreate.In in) {
    put(Columns.name, in.getName());
    // Only ids are stored, via Resource.idsExcludingNull, so getActionIds and getApplicationIds
    // hand back strings, not resources.
    put(Columns.actionIds, Resource.idsExcludingNull(in.getActions()));
    put(Columns.applicationIds, Resource.idsExcludingNull(in.getApplications()));
  }

  public ActionGroupPersistable(String id, int version, Map<String, Object> initialData) {
    super(id, version, initialData);
  }

  @Override
  public String getName() {
    return (String) get(Columns.name);
  }

  @Override
  public Collection<String> getActionIds() {
    return (Collection<String>) get(Columns.actionIds);
  }

  @Override
  public Collection<String> getApplicationIds() {
    return (Collection<String>) get(Columns.applicationIds);
  }

  /**
   * Package-private, so only code in this package, such as the update handler, can overwrite a
   * group. All three fields are replaced rather than merged, so the input must carry the full new
   * state.
   */
  void update(ActionGroupUpdate.In in) {
    put(Columns.name, in.getName());
    put(Columns.actionIds, Resource.idsExcludingNull(in.getActions()));
    put(Columns.applicationIds, Resource.idsExcludingNull(in.getApplications()));
  }
}
