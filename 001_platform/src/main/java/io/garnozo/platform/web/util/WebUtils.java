/*
 * Attaches cookies to a request's response; clearCookie builds an already-expired cookie and sends
 * it through addCookie.
 */
package io.garnozo.platform.web.util;

import io.garnozo.platform.core.calendar.CalendarService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.web.httpserver.CookieBuilder;
import io.garnozo.platform.web.httpserver.HttpExchangeRequestContext;

public interface WebUtils {

    String TITLE_HTML_KEY = "io.garnozo.platform.web.title.html";
    String HEADER_JSON_FILEPATH_KEY = "io.garnozo.platform.web.header.json.filepath";


    static void clearCookie(RequestContext rc, String cookieName) {

        // Empty value, Max-Age 0 and an expiry of now, taken from the context's CalendarService,
        // make clients drop the cookie; path / matches a cookie set at the root.
        String cookie = new CookieBuilder(cookieName, "")
                .setMaxAge(0L)
                .setPath("/")
                .setExpires(CalendarService.get(rc).now())
                .build();
        addCookie(rc, cookie);
    }

    static void addCookie(RequestContext rc, String cookie) {

        Optional2.ofNullSafeCast(rc, HttpExchangeRequestContext.class)
                .accept(e -> e.addCookie(cookie));
    }

}
