/*
 * Declares five HTTP methods as resource constants, each added to ALL as it is created. It also
 * defines the write-method subset and a parameter config that turns a raw value into one of these
 * methods. Interface fields are initialised in declaration order, so ALL must stay above the
 * constants that add to it.
 */
package io.garnozo.platform.core.impl.request.http;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.loader.LoadOnStartup;
import io.garnozo.platform.core.request.http.HttpMethod;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;
import io.garnozo.platform.core.util.Strings;

import java.util.List;

@LoadOnStartup
public interface HttpMethods {

    ResourceType RT = ResourceTypes.ACTION_TYPES;

    ListCollector<HttpMethod> ALL = new ListCollector<>();
    HttpMethod GET = ALL.add(
            HttpMethodImpl.builder(RT, "1").setName("GET").build());
    HttpMethod POST = ALL.add(
            HttpMethodImpl.builder(RT, "2").setName("POST").build());
    HttpMethod PUT = ALL.add(
            HttpMethodImpl.builder(RT, "3").setName("PUT").build());
    HttpMethod DELETE = ALL.add(
            HttpMethodImpl.builder(RT, "4").setName("DELETE").build());
    HttpMethod PATCH = ALL.add(
            HttpMethodImpl.builder(RT, "5").setName("PATCH").build());

    /**
     * Has no body; calling it triggers initialisation of the interface, which creates and
     * registers every constant.
     */
    static void init() {
    }

    /**
     * Every declared method except GET counts as a write method.
     */
    List<HttpMethod> WRITE_METHODS = List.of(POST, PUT, PATCH, DELETE);

    /**
     * The parser ignores its first argument and resolves the raw value with getMethod, so an
     * unrecognised value becomes null rather than an error.
     */
    ParamConfig<HttpMethod> METHOD_PARAM_CONFIG = new ParamConfig.Builder<HttpMethod>()
            .setParser((c, o) -> getMethod(o)).build();

    /**
     * Any object is first turned into text, so a null argument becomes "null" and matches no
     * method. Matching ignores case, e.g. "post" returns POST, while an unknown name returns null.
     */
    static HttpMethod getMethod(Object o) {
        String v = String.valueOf(o);
        if (!Strings.isNullOrEmpty(v)) {
            return ALL.getCollection().stream()
                    .filter(m -> m.getName().equalsIgnoreCase(v))
                    .findAny()
                    .orElse(null);
        }
        return null;
    }

}
