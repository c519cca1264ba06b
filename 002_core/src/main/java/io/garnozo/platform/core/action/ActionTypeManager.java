/*
 * Resource manager for action types, fetched from the request context through BINDING_TYPE. It
 * adds nothing beyond this static lookup.
 */
package io.garnozo.platform.core.action;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface ActionTypeManager extends ResourceManager<ActionType>
{
	BindingType<ActionTypeManager> BINDING_TYPE = BindingType.of(ActionTypeManager.class);

	public static ActionTypeManager get(RequestContext c)
	{
		return ResourceManagers.get(c, BINDING_TYPE);
	}
}
