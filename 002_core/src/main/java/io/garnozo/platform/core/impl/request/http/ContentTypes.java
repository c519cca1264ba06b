/*
 * Declares the built-in HTTP content types as constants, each added to ALL as it is created, and
 * finds them by name. Interface fields are initialised in declaration order, so ALL must stay
 * above the constants that add to it.
 */
package io.garnozo.platform.core.impl.request.http;

import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.loader.LoadOnStartup;
import io.garnozo.platform.core.request.http.ContentType;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

@LoadOnStartup
public interface ContentTypes {

    ResourceType RT = ResourceTypes.HTTP_CONTENT_TYPES;

    ListCollector<ContentType> ALL = new ListCollector<>();
    ContentType APPLICATION_JSON = ALL.add(
            ContentTypeImpl.builder(RT, "1").setName("application/json").build());
    ContentType TEXT_HTML = ALL.add(
            ContentTypeImpl.builder(RT, "2").setName("text/html").build());
    ContentType IMAGE_PNG = ALL.add(
            ContentTypeImpl.builder(RT, "3").setName("image/png").build());
    ContentType RAW_CONTENT = ALL.add(
            ContentTypeImpl.builder(RT, "4").setName("raw/bytes").build());
    ContentType TEXT_PLAIN = ALL.add(
            ContentTypeImpl.builder(RT, "5").setName("text/plain").build());

    /**
     * Has no body; calling it triggers initialisation of the interface, which creates and
     * registers every constant.
     */
    static void init() {
    }

    /**
     * Matches names ignoring case, e.g. "Application/JSON" returns APPLICATION_JSON; an unknown
     * name or a null argument matches nothing and returns null.
     */
    static ContentType of(final String contentType) {
        return ALL.getCollection().stream()
                .filter(c -> c.getName().equalsIgnoreCase(contentType))
                .findAny()
                .orElse(null);
    }


}
