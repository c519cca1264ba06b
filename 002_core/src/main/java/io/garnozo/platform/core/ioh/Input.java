/*
 * Input is a request object that names its InputType, and its static helpers create an input by
 * reflection and fill it from request data.
 */
package io.garnozo.platform.core.ioh;

import io.garnozo.platform.core.buildable.Buildable;
import io.garnozo.platform.core.logging.Loggable;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.RequestData;
import io.garnozo.platform.core.util.ReflectUtils;

public interface Input<Out> extends Loggable {
    static <In extends Input<Out>, Out> In buildNewRequest(RequestContext rc, Class<In> inputClass, RequestData requestData) {
        if (inputClass != null) {
            var in = ReflectUtils.newInstance(inputClass);
            Input.loadRequestData(rc, in, requestData);
            return in;
        }

        // A null class gives null rather than an instance.
        return null;
    }

    static <In extends Input<Out>, Out> void loadRequestData(RequestContext rc, In in, RequestData requestData) {
        // Only a buildable input with data present is filled, and its params are set before build
        // so that build sees the loaded values; any other input stays as constructed.
        if ((requestData != null) && (in instanceof Buildable)) {
            var buildable = (Buildable) in;
            RequestBuilder.get().populateParams(rc, buildable, requestData);
            buildable.build();
        }
    }

    InputType<? extends Input> getInputType();
}
