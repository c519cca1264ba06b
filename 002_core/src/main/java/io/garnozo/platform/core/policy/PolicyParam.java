/*
 * Marker for the queryable input that policy statements are evaluated against.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.query.Queryable;

public interface PolicyParam extends Queryable {

}
