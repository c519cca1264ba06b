package io.garnozo.platform.common.init;

import io.garnozo.platform.core.impl.request.http.HttpRouteManagerImpl;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.http.HttpRouteManager;
import io.garnozo.platform.core.resource.ResourceManagerBinding;

import java.util.List;

/**
 * Serves the routes of HttpRoutesRsw. Bound with no service name, so it takes precedence over the
 * core's "default" route manager.
 */
@ResourceManagerBinding(HttpRouteManager.class)
public class HttpRouteManagerRsw extends HttpRouteManagerImpl {

    public HttpRouteManagerRsw() {
        super(() -> List.of(ValueRepository.of(HttpRoutesRsw.ALL.makeImmutableAndGet())));
    }
}
