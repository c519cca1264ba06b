/*
 * Merges reads from two kinds of source: other ResourceManagers and ResourceRepositories, both
 * chosen per request from the context. An implementation supplies the two collections, and the
 * default methods pass the same context and filter to each source. findAll concatenates streams,
 * and getAll gathers collections into one list. Null or empty sources, and null results, are
 * skipped.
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

public interface HybridResourceManager<R extends Resource> extends ResourceManager<R> {

	/**
	 * Either getter may return null or an empty collection; both defaults treat that as no sources
	 * of that kind.
	 */
	Collection<ResourceManager<R>> getResourceManagers(RequestContext requestContext);
	Collection<ResourceRepository<R>> getRepositories(RequestContext requestContext);
	
	/**
	 * Concatenates manager streams first, then repository streams, in iteration order; a null
	 * stream from a source is skipped, and with no streams at all the result is Stream.empty()
	 * rather than null.
	 */
	@Override
	default Stream<R> findAll(RequestContext rc, QueryFilter<R> queryFilter) {
		final Collection<ResourceManager<R>> resourceManagers = getResourceManagers(rc);
		Stream<R> stream = null;
		if (!Utils.isNullOrEmpty(resourceManagers)) {
			for (final ResourceManager<R> resourceManager : resourceManagers) {
				final Stream<R> repoStream = resourceManager.findAll(rc, queryFilter);
				if (repoStream != null) stream = Utils.streamContact(stream, repoStream);
			}
		}
		final Collection<ResourceRepository<R>> repositories = getRepositories(rc);
		if (!Utils.isNullOrEmpty(repositories)) {
			for (final ResourceRepository<R> repository : repositories) {
				final Stream<R> repoStream = repository.queryAll(rc, queryFilter);
				if (repoStream != null) stream = Utils.streamContact(stream, repoStream);
			}
		}
		return stream == null ? Stream.empty() : stream;
	}
	
	/**
	 * Unlike findAll, this adds repository results first and manager results after, so the list
	 * order differs from the stream order for the same sources; the returned ArrayList is new on
	 * each call.
	 */
	@Override
	default Collection<R> getAll(RequestContext rc, QueryFilter<R> queryFilter) {
		final Collection<ResourceRepository<R>> repositories = getRepositories(rc);
		final ArrayList<R> list = new ArrayList<R>();
		if (!Utils.isNullOrEmpty(repositories)) {
			for (final ResourceRepository<R> repository : repositories) {
				final Collection<R> resources = repository.getAll(rc, queryFilter);
				if (!Utils.isNullOrEmpty(resources)) list.addAll(resources);
			}
		}
		final Collection<ResourceManager<R>> resourceManagers = getResourceManagers(rc);
		if (!Utils.isNullOrEmpty(resourceManagers)) {
			for (final ResourceManager<R> resourceManager : resourceManagers) {
				final Collection<R> resources = resourceManager.getAll(rc, queryFilter);
				if (!Utils.isNullOrEmpty(resources)) list.addAll(resources);
			}
		}
		return list;
	}

}
