/*
 * An in-memory Action whose fields are all fixed at construction from its Builder: action type,
 * name, reference id, parent action, policies, action groups and an anonymous-access flag. The
 * getters that return ids derive them from the held objects, so the type and parent ids come from
 * Resource.idOrNull and the group ids are mapped from the group list. The static builder overloads
 * chain down to the four-argument form, which creates a Builder and sets its policies and action
 * type.
 */
package io.garnozo.platform.core.impl.action;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.action.ActionGroup;
import io.garnozo.platform.core.action.ActionType;
import io.garnozo.platform.core.impl.policy.JavaPolicyable;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.policy.Policy;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class ActionImpl extends JavaResource implements Action, JavaPolicyable {

  private final ActionType actionType;
  private final String name;
  private final String referenceId;
  private final Action parentAction;
  private final List<Policy> policies;
  private final List<ActionGroup> actionGroups;
  private final boolean anonymousAccess;

  /**
   * Builder fields are assigned by reference, so a list given to the builder is the same list this
   * action returns from its getters.
   */
  private ActionImpl(Builder builder) {
    super(builder);
    actionType = builder.actionType;
    name = builder.name;
    referenceId = builder.referenceId;
    policies = builder.policies;
    actionGroups = builder.actionGroups;
    parentAction = builder.parentAction;
    anonymousAccess = builder.anonymousAccess;
  }

  @Override
  public String getActionTypeId() {
    // The shorter builder overloads leave actionType null, and the id is taken through
    // Resource.idOrNull rather than by calling getId on the type.
    return Resource.idOrNull(actionType);
  }

  public ActionType getActionType() {
    return actionType;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getParentActionId() {
    return Resource.idOrNull(parentAction);
  }

  public Action getParentAction() {
    return parentAction;
  }

  @Override
  public String getReferenceId() {
    return referenceId;
  }

  @Override
  public Collection<Policy> getPolicies() {
    return policies;
  }

  /**
   * The groups set on the builder serve directly as the parent policyables. No lookup runs, and
   * the request context is not used.
   */
  @Override
  public Collection<ActionGroup> getSuperPolicyables(RequestContext requestContext) {
    return actionGroups;
  }

  @Override
  public boolean hasAnonymousAccess() {
    return anonymousAccess;
  }

  @Override
  public Collection<String> getActionGroupIds() {
    // For groups A and B this returns [A.getId(), B.getId()] in list order. A null list is wrapped
    // with Optional2.ofNullSafe before anything is streamed.
    return Optional2.ofNullSafe(actionGroups).map(ags -> ags.stream().map(ActionGroup::getId).collect(Collectors.toList())).get();
  }

  public static Builder builder(ResourceType resourceType, String instanceId) {
    // Passes null policies, which the three-argument overload forwards along with a null action
    // type.
    return builder(resourceType, instanceId, null);
  }

  public static Builder builder(ResourceType resourceType, String instanceId, List<Policy> policies) {
    return builder(resourceType, instanceId, null, policies);
  }

  public static Builder builder(ResourceType resourceType, String instanceId, ActionType actionType, List<Policy> policies) {
    // Policies and action type are set as given, even when null; name, reference id, parent and
    // groups are left for the caller to set.
    return new Builder(resourceType, instanceId).setPolicies(policies).setActionType(actionType);
  }

  public static class Builder extends JavaResource.Builder<Action> {
    private ActionType actionType;
    private String name;
    private String referenceId;
    private Action parentAction;
    private List<Policy> policies;
    private List<ActionGroup> actionGroups;
    private boolean anonymousAccess;

    private Builder(ResourceType resourceType, String instanceId) {
      super(resourceType, instanceId);
    }

    @Override
    public ActionImpl build() {
      return new ActionImpl(this);
    }

    public Builder setActionType(ActionType actionType) {
      this.actionType = actionType;
      return this;
    }

    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setReferenceId(String referenceId) {
      this.referenceId = referenceId;
      return this;
    }

    /**
     * List.of rejects a null array and null elements, so a null Policy throws NullPointerException
     * here.
     */
    public Builder setPolicies(Policy... policies) {
      return setPolicies(List.of(policies));
    }

    public Builder setPolicies(List<Policy> policies) {
      this.policies = policies;
      return this;
    }

    public Builder setActionGroups(List<ActionGroup> actionGroups) {
      this.actionGroups = actionGroups;
      return this;
    }

    /**
     * A builder on which this is never called yields false, the boolean default.
     */
    public Builder setAnonymousAccess(boolean anonymousAccess) {
      this.anonymousAccess = anonymousAccess;
      return this;
    }
  }
}
