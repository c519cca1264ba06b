/*
 * Service, looked up from a request context by its service type, that determines the language of
 * the current request.
 */
package io.garnozo.platform.core.i18n;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface I18nService extends Service {
    ServiceType<I18nService> BINDING = ServiceType.of(I18nService.class);

    static I18nService get(RequestContext rc) {
        return Services.get(rc, BINDING);
    }

    Language getRequestLanguage(RequestContext rc);
}
