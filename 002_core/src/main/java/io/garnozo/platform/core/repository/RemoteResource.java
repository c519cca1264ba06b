/*
 * Marker type, adding no members, bounding what RemoteAppRepository returns.
 */
package io.garnozo.platform.core.repository;

import io.garnozo.platform.core.resource.Resource;

public interface RemoteResource extends Resource {

}
