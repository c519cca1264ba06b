/*
 * The default I18nService binding picks the Language for a request from the request's locale.
 */
package io.garnozo.platform.core.impl.i18n;

import io.garnozo.platform.core.i18n.I18nService;
import io.garnozo.platform.core.i18n.Language;
import io.garnozo.platform.core.i18n.LanguageManager;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.util.Optional2;

import java.util.Locale;

@ServiceBinding(service = "default", value = I18nService.class)
public class I18NServiceImpl implements I18nService {

    @Override
    public Language getRequestLanguage(RequestContext rc) {
        // The chain takes the locale's language code, so an en-US locale gives "en". The request's
        // LanguageManager then turns that code into a Language. Languages.ENGLISH is the value
        // handed to orElse for when the chain produces nothing.
        return
             Optional2.ofNullSafe(rc.getLocale())
                .map(Locale::getLanguage)
                .map(l-> LanguageManager.get(rc).getByLanguage(rc, l))
                .orElse(Languages.ENGLISH);
    }
}
