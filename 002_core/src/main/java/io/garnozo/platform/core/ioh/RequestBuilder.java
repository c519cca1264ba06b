/*
 * Fills a buildable's public Param fields from request data, matching each field by its name.
 */
package io.garnozo.platform.core.ioh;

import io.garnozo.platform.core.buildable.Buildable;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.RequestData;

import java.lang.reflect.Field;

class RequestBuilder {
    private static final Logger LOGGER = Logger.getLogger(RequestBuilder.class);

    private static RequestBuilder SINGLETON = new RequestBuilder();

    private RequestBuilder() {
    }

    public static RequestBuilder get() {
        return SINGLETON;
    }

    void populateParams(RequestContext rc, Buildable buildable, RequestData requestData) {
        Class<?> buildableClass = buildable.getClass();
        // getFields returns only public fields, inherited ones included, so a non-public Param is
        // never populated.
        Field[] fields = buildableClass.getFields();
        for (Field field : fields) {
            try {
                Class<?> fieldClass = field.getType();
                if (Param.class.isAssignableFrom(fieldClass)) {
                    Param<?> param = (Param) field.get(buildable);
                    Object value = requestData.getValue(rc, field.getName(), param);
                    // A null value leaves the param as it was, and a non-null one is parsed by the
                    // param itself.
                    if (value != null) {
                        param.parseAndSet(rc, value);
                    }
                }
            } catch (IllegalAccessException e) {
                // An inaccessible field is logged and skipped, and the remaining fields are still
                // processed.
                LOGGER.error(e);
            }
        }
    }
}
