/*
 * Serves action types from a single repository holding every ActionTypes.Enum constant. The
 * repository list is built by a supplier that runs on the first getRepositories call. Unlike
 * ActionManagerImpl, this class takes no supplier, so no constructor lets callers add repositories
 * of their own.
 */
package io.garnozo.platform.core.impl.action;

import io.garnozo.platform.core.action.ActionType;
import io.garnozo.platform.core.action.ActionTypeManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.Collection;
import java.util.List;

@ResourceManagerBinding(
  service = "default",
  value = ActionTypeManager.class
)
public class ActionTypeManagerImpl implements ActionTypeManager, MultiRepositoryResourceManager<ActionType> {

  private final SupplyOnce<Collection<ResourceRepository<ActionType>>> repositories;

  public ActionTypeManagerImpl() {
    // List.of makes the one-element repository list immutable.
    repositories = SupplyOnce.withSupplier(() -> List.of(ValueRepository.of(ActionTypes.Enum.values())));
  }

  @Override
  public Collection<ResourceRepository<ActionType>> getRepositories() {
    return repositories.get();
  }
}
