/*
 * Adapts a ResourceExternal into an Action. Each action attribute is read out of the wrapped
 * resource's generic values by key and cast to its type. Only the super-policyable lookup goes
 * beyond the wrapped data: it queries ActionGroupManager with the group ids stored under
 * actionGroupIds.
 */
package io.garnozo.platform.core.impl.action;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.action.ActionGroup;
import io.garnozo.platform.core.action.ActionGroupManager;
import io.garnozo.platform.core.policy.Policyable;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.repository.ExternalResource;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;

public class ActionExternalResource extends ExternalResource implements Action {

  /**
   * The constructor is private, so instances come only from this factory, one per wrapped external
   * resource.
   */
  public static final ActionExternalResource of(ResourceExternal external) {
    return new ActionExternalResource(external);
  }

  private ActionExternalResource(ResourceExternal external) {
    super(external);
  }

  @Override
  public String getActionTypeId() {
    // The cast is unchecked until runtime, so a stored value that isn't a String throws
    // ClassCastException here rather than when it is stored.
    return (String) get("actionTypeId");
  }

  @Override
  public String getParentActionId() {
    return (String) get("parentActionId");
  }

  @Override
  public Collection<String> getActionGroupIds() {
    // Element types are not checked by this cast; a non-String element fails only where it is read
    // as a String.
    return (Collection<String>) get("actionGroupIds");
  }

  @Override
  public Collection<? extends Policyable> getSuperPolicyables(RequestContext rc) {
    // Resolves the groups with an IN filter on the group id field, using the ids from
    // getActionGroupIds, and runs the query on every call.
    return Optional2.ofNullSafe(ActionGroupManager.get(rc)).map(s -> s.getAll(rc,
        SimpleQueryFilter.queryFilter(ActionGroup.FIELDS.id(), FilterOps.IN, getActionGroupIds()))).get();
  }

  @Override
  public String getReferenceId() {
    return (String) get("referenceId");
  }

  @Override
  public String getName() {
    return (String) get("name");
  }
}
