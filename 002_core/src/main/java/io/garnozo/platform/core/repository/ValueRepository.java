/*
 * Serves a fixed in-memory collection as a repository, filtering it through
 * QueryFilter.applyFilter on each read. getAll simply collects the output of queryAll into a list.
 */
package io.garnozo.platform.core.repository;

import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ValueRepository<R extends Resource> implements ResourceRepository<R> {
	
	/**
	 * Stored by reference as given, so later changes to the caller's collection show up in later
	 * queries.
	 */
	private final Collection<R> resources;
	
	/**
	 * The array goes through List.of, which rejects null elements and gives an unmodifiable list.
	 */
	public static <R extends Resource> ResourceRepository<R> of(final R[] resources) {
		return of(List.of(resources));
	}
	
	/**
	 * Wraps the resources in a new repository and appends it to the given collection.
	 */
	public static <R extends Resource> void addTo(final Collection<ResourceRepository<R>> repositories, final Collection<R> resources) {
		repositories.add(of(resources));
	}
	
	public static <R extends Resource> ResourceRepository<R> of(final Collection<R> resources) {
		return new ValueRepository<>(resources);
	}
	
	
	private ValueRepository(final Collection<R> resources) {
		this.resources = resources;
	}

	@Override
	public Stream<R> queryAll(final RequestContext rc, final QueryFilter<R> queryFilter) {
		return QueryFilter.applyFilter(rc, resources.stream(), queryFilter);
	}

	/**
	 * Builds a new list from the filtered stream on every call.
	 */
	@Override
	public Collection<R> getAll(final RequestContext rc, final QueryFilter<R> queryFilter) {
		return queryAll(rc, queryFilter).collect(Collectors.toList());
	}
}
