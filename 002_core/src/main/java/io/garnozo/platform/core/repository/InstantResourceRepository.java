/*
 * Makes a resource on demand from its id instead of holding stored ones. getAll answers only a
 * filter of the form id EQUAL non-empty value whose id parses to this repository's resource type.
 * In that case it returns a one-element collection from the creator function; otherwise it returns
 * null. queryAll streams that same result.
 */
package io.garnozo.platform.core.repository;

import io.garnozo.platform.core.impl.resource.ResourceId;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.Collections;
import java.util.function.BiFunction;
import java.util.stream.Stream;

public class InstantResourceRepository<R extends InstantResource> implements ResourceRepository<R> {
	private static final Logger LOGGER = Logger.getLogger(InstantResourceRepository.class);
	
	private final ResourceType resourceType;
	/**
	 * Receives the request context and the raw id string from the filter value and builds the
	 * resource for it.
	 */
	private final BiFunction<RequestContext, Object, R> instanceCreatorFunc;
	
	private InstantResourceRepository(final ResourceType resourceType, final BiFunction<RequestContext, Object, R> creatorFunc) {
		this.instanceCreatorFunc = creatorFunc;
		this.resourceType = resourceType;
	}
	
	public static <R extends InstantResource> InstantResourceRepository<R> of(final ResourceType resourceType, final BiFunction<RequestContext, Object, R> creatorFunc) {
		return new InstantResourceRepository<R>(resourceType, creatorFunc);
	}

	/**
	 * Delegates to getAll, so a null from there goes through Optional2.ofNullSafe before being
	 * streamed.
	 */
	@Override
	public Stream<R> queryAll(final RequestContext rc, final QueryFilter<R> queryFilter) {
		return Optional2.ofNullSafe(getAll(rc, queryFilter)).map(Collection::stream).get();
	}
	
	/**
	 * All three conditions must hold: the left field is the resource id field, the operator is
	 * EQUAL, and the filter value is not null or empty; any other filter, such as a range or a
	 * different field, falls through to return null.
	 */
	@Override
	public Collection<R> getAll(final RequestContext rc, final QueryFilter<R> queryFilter) {
		if (Resource.FIELDS.id().equals(queryFilter.getLeftField())&&
			FilterOps.EQUAL.equals(queryFilter.getFilterOp())&&
			!Utils.isNullOrEmpty(queryFilter.getFilterValue())) {
			
			// The value is turned into a string once and that same string is both parsed for its
			// type and passed to the creator.
			final String resourceId = Strings.valueOrNull(queryFilter.getFilterValue());
			final ResourceId rIds = ResourceId.of(resourceId);
			// An id whose type part names another resource type is logged as a warning and yields
			// null, not an empty collection.
			if (resourceType.getResourceTypeId().equals(rIds.getResourceTypeId())) {
				return Collections.singleton(instanceCreatorFunc.apply(rc, resourceId));
			} else {
				LOGGER.warn("Unable to build instant resource for resource: %s", queryFilter.getFilterValue());
			}
		}
		// Null here means this repository does not answer the filter; the managers in this package
		// skip null results.
		return null;
	}

}
