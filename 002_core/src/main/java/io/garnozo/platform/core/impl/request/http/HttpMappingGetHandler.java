/*
 * Answers a request for HTTP route mappings by describing each route's path, content type ids,
 * method names and request parameters. getHttpRequestMappingStream picks either one route by id or
 * a filtered set. Each route is then turned into a MappingImpl, which reflects over the route's
 * request class. The collected list becomes the response body, and the success response code is
 * added after the body is set.
 */
package io.garnozo.platform.core.impl.request.http;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.http.HttpRoute;
import io.garnozo.platform.core.request.http.HttpRouteGet;
import io.garnozo.platform.core.request.http.HttpRouteManager;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.util.ReflectUtils;
import io.garnozo.platform.core.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@HandlerBinding(service = "default", value = HttpRouteGet.In.class)
public class HttpMappingGetHandler implements SimpleHandler<HttpRouteGet.In, Collection<HttpRouteGet.Mapping>> {

    @Override
    public void doProcess(RequestContext rc, HttpRouteGet.In in, Output.Buildable<Collection<HttpRouteGet.Mapping>> out) {
        final Stream<HttpRoute> resources = getHttpRequestMappingStream(rc, in);
        final List<HttpRouteGet.Mapping> resBody = resources
                .map(MappingImpl::new)
                .collect(Collectors.toList());
        out.body.set(resBody);
        out.addSuccessResponseCode(rc, in);
    }

    /**
     * A non-empty id takes priority: only that route is fetched and the filter is not used.
     * Otherwise findAll receives the filter value exactly as the input holds it.
     */
    public Stream<HttpRoute> getHttpRequestMappingStream(RequestContext rc, HttpRouteGet.In in) {
        final HttpRouteManager manager = HttpRouteManager.get(rc);
        final Stream<HttpRoute> resources;
        if (!Utils.isNullOrEmpty(in.id.get())) {
            final HttpRoute resource = manager.getResource(rc, in.id.get());
            resources = Stream.of(resource);
        } else {
            resources = manager.findAll(rc, in.filter.get());
        }
        return resources;
    }

    /**
     * Snapshot of one route taken when it is constructed; the getters return these stored values
     * and do not read the route again.
     */
    private static class MappingImpl implements HttpRouteGet.Mapping {

        private final String path;
        private final Collection<String> contentTypes;
        private final Collection<String> methods;
        private final List<Map<String, String>> fields;

        @Override
        public Collection<String> getContentTypes() {
            return contentTypes;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public Collection<String> getMethods() {
            return methods;
        }

        @Override
        public List<Map<String, String>> getFields() {
            return fields;
        }

        private MappingImpl(HttpRoute route) {
            this.path = route.getPath();
            // Content types are reported by their ids as the route returns them, not by their
            // names.
            this.contentTypes = route.getContentTypeIds();
            // Methods are reported by name, such as "GET" or "POST", not as method resources.
            this.methods = Utils.mapCollection(route.getMethods(), ResourceWithName::getName);
            this.fields = getFieldsFromClass(route);
        }

        /**
         * Lists the request parameters of a route as maps with a "type" key, holding the field's
         * class name, and a "name" key. It creates a new instance of the request class and asks
         * for its fields matched against Param.class. For example, a String field named id gives
         * {type=java.lang.String, name=id}. Each map comes from Map.of, so it cannot be changed.
         */
        public List<Map<String, String>> getFieldsFromClass(HttpRoute route) {
            Class requestClass = route.getRequestClass();
            // A route without a request class, such as the navigation links route, has no fields.
            if (requestClass == null) {
                return new ArrayList<>();
            }
            Object input = ReflectUtils.newInstance(requestClass);
            List<Map<String, String>> params = new ArrayList<>();
            Stream<Field> fields = ReflectUtils.getAllFields(input, Param.class);
            // When no matching fields are found, nothing is added and the returned list stays
            // empty.
            if (!Utils.isNullOrEmpty(fields)) {
                fields.forEach(f -> {
                    params.add(Map.of(
                            "type", f.getType().getName(),
                            "name", f.getName()
                    ));
                });
            }
            return params;
        }
    }
}
