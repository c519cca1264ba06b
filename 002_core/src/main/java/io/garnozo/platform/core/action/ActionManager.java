/*
 * Resource manager for actions, fetched per request through BINDING_TYPE. Besides the generic
 * ResourceManager operations, it resolves an action's type and parent and checks whether one
 * action may be the parent of another.
 */
package io.garnozo.platform.core.action;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface ActionManager
	extends
		ResourceManager<Action>
{
	BindingType<ActionManager> BINDING_TYPE = BindingType.of(ActionManager.class);

	static ActionManager get(RequestContext c)
	{
		return ResourceManagers.get(c, BINDING_TYPE);
	}

	ActionType getActionType(RequestContext c, Action action);

	Action getParentAction(RequestContext rc, Action action);

	boolean isValidParent(RequestContext rc, Action child, Action parent);
}
