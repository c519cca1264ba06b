/*
 * Resource for a policy outcome, carrying an integer priority.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.resource.Resource;

public interface PolicyResult extends Resource {

	public int getPriority();

}
