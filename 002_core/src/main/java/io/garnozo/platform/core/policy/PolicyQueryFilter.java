/*
 * Marker QueryFilter subtype for policies, adding no members.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.query.Queryable;

public interface PolicyQueryFilter<Q extends Queryable> extends QueryFilter<Q> {

}
