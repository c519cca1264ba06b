/*
 * Serves actions from a list of repositories assembled when first requested. The list holds the
 * supplier's repositories first, then the entries from Actions.ALL added through
 * ValueRepository::addTo, and is wrapped as unmodifiable. The class also answers parent questions:
 * it finds an action's parent by id, and checks that a proposed parent would not form a cycle by
 * walking up the proposed parent's chain.
 */
package io.garnozo.platform.core.impl.action;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.action.ActionManager;
import io.garnozo.platform.core.action.ActionType;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(
  service = "default",
  value = ActionManager.class
)
public class ActionManagerImpl implements ActionManager, MultiRepositoryResourceManager<Action> {

  private final SupplyOnce<Collection<ResourceRepository<Action>>> repositories;

  /**
   * With no extra repositories, only the Actions.ALL entries are served.
   */
  public ActionManagerImpl() {
    this(Collections::emptyList);
  }

  /**
   * The supplier is called inside the SupplyOnce body, so it runs when getRepositories first asks
   * for the list, not in this constructor. Being protected lets subclasses place their
   * repositories ahead of the built-in ones.
   */
  protected ActionManagerImpl(Supplier<Collection<ResourceRepository<Action>>> supplier) {
    this.repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<Action>>())
      .accept(l -> l.addAll(supplier.get()))
      .accept(Actions.ALL.makeImmutableAndGet(), ValueRepository::addTo)
      .map(Collections::unmodifiableList).get());
  }

  @Override
  public Collection<ResourceRepository<Action>> getRepositories() {
    return repositories.get();
  }

  @Override
  public ActionType getActionType(RequestContext rc, Action action) {
    // Only an ActionImpl holds an ActionType object, so the action is cast to it before the type
    // is read.
    return Optional2.ofNullSafeCast(action, ActionImpl.class).map(ActionImpl::getActionType).get();
  }

  @Override
  public Action getParentAction(RequestContext rc, Action action) {
    // The parent is looked up by id through the manager bound to rc, which may be an
    // implementation other than this one.
    return Optional2.ofNullSafe(ActionManager.get(rc)).map(r -> r.getResource(rc, action.getParentActionId())).get();
  }

  @Override
  public boolean isValidParent(RequestContext rc, Action action, Action parentAction) {
    // Rejects self-parenting, and any chain that leads back to action when walked up from
    // parentAction. Example: if C's parent is B and B's parent is A, then making C the parent of A
    // recurses from C to B, and B's parent id equals A's, so the result is false. A parent id that
    // resolves to nothing reaches this null check and gives false.
    if (Utils.isAnyNull(action, parentAction)) {
      return false;
    }
    if (action.getId().equals(parentAction.getId())) {
      return false;
    }
    String newParentActionId = parentAction.getParentActionId();
    if (Utils.isNullOrEmpty(newParentActionId)) {
      return true;
    }
    if (action.getId().equals(newParentActionId)) {
      return false;
    }
    return isValidParent(rc, action, ActionManager.get(rc).getResource(rc, newParentActionId));
  }
}
