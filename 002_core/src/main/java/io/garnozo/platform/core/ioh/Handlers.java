/*
 * Looks up the InputHandler bound to an InputType, using a shared registry built from classes
 * annotated with HandlerBinding.
 */
package io.garnozo.platform.core.ioh;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.BiBindingType;
import io.garnozo.platform.core.util.Bindings;
import io.garnozo.platform.core.util.Utils;

class Handlers {
    private Handlers() {
    }

    private static final Bindings<HandlerBinding, InputHandler, Input> ALL = Bindings.of(HandlerBinding.class, InputHandler.class);

    @SuppressWarnings("unchecked")
    static <In extends Input<Out>, Out> InputHandler<In, Out> get(RequestContext rc, InputType<In> inputType) {
        // An InputType is itself a handler-to-input binding type, so it can serve directly as the
        // registry key.
        var reqType = (BiBindingType<InputHandler, Input>) Utils.castOrNull(inputType);
        return ALL.getImpl(rc, reqType);
    }
}
