/*
 * Read contract for a source of resources: queryAll yields matches as a stream, getAll as a
 * collection. The managers in this package skip null results from either.
 */
package io.garnozo.platform.core.repository;

import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;

import java.util.Collection;
import java.util.stream.Stream;

public interface ResourceRepository<R extends Resource> {

	Stream<R> queryAll(RequestContext rc, QueryFilter<R> queryFilter);
	Collection<R> getAll(RequestContext rc, QueryFilter<R> queryFilter);
}
