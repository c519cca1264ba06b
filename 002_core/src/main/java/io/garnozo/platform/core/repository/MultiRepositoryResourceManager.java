/*
 * Spreads reads over a fixed set of ResourceRepositories, each given the same context and filter.
 * The repository set does not depend on the request. findAll concatenates their streams in order,
 * and getAll gathers their collections into one new list.
 */
package io.garnozo.platform.core.repository;

import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Stream;

public interface MultiRepositoryResourceManager<R extends Resource> extends ResourceManager<R> {
	
	/**
	 * Takes no request context, so the same repositories serve every request; a null or empty
	 * result means no sources.
	 */
	Collection<ResourceRepository<R>> getRepositories();

	/**
	 * Null streams are skipped; if every repository returns null, or there are none,
	 * Stream.empty() is returned rather than null.
	 */
	@Override
	default Stream<R> findAll(RequestContext rc, QueryFilter<R> queryFilter) {
		final Collection<ResourceRepository<R>> repositories = getRepositories();
		Stream<R> stream = null;
		if (!Utils.isNullOrEmpty(repositories)) {
			for (final ResourceRepository<R> repository : repositories) {
				final Stream<R> repoStream = repository.queryAll(rc, queryFilter);
				if (repoStream != null) stream = Utils.streamContact(stream, repoStream);
			}
		}
		return stream == null ? Stream.empty() : stream;
	}
	
	/**
	 * Null or empty collections from a repository add nothing, so the list is empty, not null,
	 * when nothing matches.
	 */
	@Override
	default Collection<R> getAll(RequestContext rc, QueryFilter<R> queryFilter) {
		final Collection<ResourceRepository<R>> repositories = getRepositories();
		final ArrayList<R> list = new ArrayList<R>();
		if (!Utils.isNullOrEmpty(repositories)) {
			for (final ResourceRepository<R> repository : repositories) {
				final Collection<R> resources = repository.getAll(rc, queryFilter);
				if (!Utils.isNullOrEmpty(resources)) list.addAll(resources);
			}
		}
		return list;
	}

}
