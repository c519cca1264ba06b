/*
 * Marker type, adding no members, for resources built on demand.
 */
package io.garnozo.platform.core.repository;

import io.garnozo.platform.core.resource.Resource;

public interface InstantResource extends Resource {
	
}
