/*
 * Fetches resources of one type from another application over HTTP. getAll sends a JSON POST to
 * that application's "_app_resources" path, with the resource type id and the filter as a map. It
 * parses the reply as one object or an array of ResourceExternalMap and turns each into R through
 * the given function. It then applies the filter again locally. add registers a repository only
 * for applications other than the current one.
 */
package io.garnozo.platform.core.repository;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.application.ApplicationManager;
import io.garnozo.platform.core.egress.ApplicationHttpRequest;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.Optional2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RemoteAppRepository<R extends RemoteResource> implements ResourceRepository<R> {
	private static final Logger LOGGER = Logger.getLogger(RemoteAppRepository.class);
	
	private final Application application;
	private final ResourceType resourceType;
	/**
	 * Maps one parsed external record to the resource type R; it is called once per element of the
	 * reply.
	 */
	private final Function<ResourceExternal, R> function;
	
	/**
	 * Compares the target with the current application, resolved through SimpleRequestContext.NC
	 * rather than a request context; when they are equal, nothing is added. The collection is raw,
	 * so any element type is accepted.
	 */
	public static <R extends RemoteResource> void add(final Collection repos, final Application application, final ResourceType resourceType, final Function<ResourceExternal, R> function) {
		if (!ApplicationManager.currentApplication(SimpleRequestContext.NC).equals(application)) {
			repos.add(of(application, resourceType, function));
		}
	}
	
	private static <R extends RemoteResource> ResourceRepository<R> of(final Application application, final ResourceType resourceType, final Function<ResourceExternal, R> function) {
		return new RemoteAppRepository<R>(application, resourceType, function);
	}
	
	private RemoteAppRepository(final Application application, final ResourceType resourceType, final Function<ResourceExternal, R> function) {
		this.application = application;
		this.resourceType = resourceType;
		this.function = function;
	}

	/**
	 * Always goes through getAll, so the remote call runs eagerly when the stream is requested.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Stream<R> queryAll(final RequestContext rc, final QueryFilter<R> queryFilter) {
		return getAll(rc, queryFilter).stream();
	}

	@Override
	public Collection<R> getAll(final RequestContext rc, final QueryFilter<R> queryFilter) {
		// The relative URL is built from the slug, so an application with slug "crm" is called at
		// "/crm/_app_resources".
		final ApplicationHttpRequest.In.Buildable appReq = new ApplicationHttpRequest.In.Buildable();
		appReq.application.set(application);
		appReq.headers.put("Accept", "application/json");
		appReq.relativeUrl.set("/" + application.getSlug() + "/_app_resources");
		// A HashMap takes the null map of a null filter, which is then sent as "queryFilter": null.
		final Map<String, Object> bodyMap = new HashMap<>();
		bodyMap.put("resourceType", resourceType.getId());
		// The same filter is both sent to the remote side and applied again below to the mapped
		// resources, so the remote side may return extra records without them leaking through.
		bodyMap.put("queryFilter", SimpleQueryFilter.toMap(queryFilter));
		final String body = JsonUtils.toJsonString(bodyMap);
		appReq.body.set(body);
		appReq.method.set(HttpMethods.POST);
		// The request goes through InputHandler with the caller's context, not a fresh one.
		final Optional2<Output<ApplicationHttpRequest.Out>> appRes = InputHandler.handleRequest(rc, appReq);
		// Each step runs only while the Optional2 chain holds a value; when it ends without one,
		// the result is an empty list rather than null.
		final Collection<R> resources = appRes.map(r -> r.getBody().getResponseBody())
												.map(j -> getExternalResources(rc, j, queryFilter))
												.map(c -> QueryFilter.applyFilter(rc, c.stream(), queryFilter).collect(Collectors.toList()))
												.orElseGet(Collections::emptyList);
		return resources;
	}
	
	/**
	 * Reads the reply body as JSON and maps each record through the function, returning a list
	 * even for a single-object reply.
	 */
	private Collection<R> getExternalResources(final RequestContext rc, final String json, final QueryFilter<R> queryFilter) {
		try {
			final JsonElement jsonElement = JsonParser.parseString(json);
			// An array reply becomes one resource per element, in array order; an empty array
			// gives an empty list.
			if (jsonElement.isJsonArray()) {
				final ResourceExternalMap[] externalMaps = new Gson().fromJson(jsonElement, ResourceExternalMap[].class);
				final ArrayList<R> list = new ArrayList<R>();
				for (final ResourceExternalMap externalMap : externalMaps) {
					list.add(function.apply(externalMap));
				}
				return list;
			} else {
				// Any non-array element is read as a single record; List.of makes an unmodifiable
				// one-element list.
				final ResourceExternalMap externalMap = new Gson().fromJson(jsonElement, ResourceExternalMap.class);
				return List.of(function.apply(externalMap));
			}
		} catch (JsonSyntaxException jse) {
			LOGGER.error(rc, jse, "json: %s", json);
			return Collections.emptyList();
		}
	}

}
