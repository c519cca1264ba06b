/*
 * Identifies a kind of input by an id and its request class, and doubles as the binding key that
 * maps that class to an InputHandler.
 */
package io.garnozo.platform.core.ioh;

import io.garnozo.platform.core.impl.crypto.hash.HashTypeImpl;
import io.garnozo.platform.core.impl.crypto.hash.HashTypes;
import io.garnozo.platform.core.util.BiBindingType;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

public class InputType<In extends Input> extends BiBindingType<InputHandler, In> {
    private final String id;

    private InputType(String id, Class<In> reqClass) {
        super(InputHandler.class, reqClass);
        this.id = id;
    }

    @Deprecated
    public static <In extends Input<?>> InputType<In> of(Class<In> reqClass) {
        // The deprecated form derives the id from the class name. It hashes the name, falls back
        // to a random UUID when the hash gives nothing, and keeps the part that Strings.tailOf
        // selects with 4.
        String id = Optional2.ofNullSafeCast(HashTypes.SHA_256_HEX_UTF_8, HashTypeImpl.class)
                .map(reqClass.getName(), HashTypeImpl::encode)
                .map(s -> Utils.orElseGet(s, Strings::randomUUID))
                .map(4, Strings::tailOf)
                .get();

        return of(id, reqClass);
    }

    public static <In extends Input<?>> InputType<In> of(String id, Class<In> reqClass) {
        return new InputType<>(id, reqClass);
    }

    public Class<In> getRequestClass() {
        return getBindingTypeClass();
    }

    public String getId() {
        return id;
    }
}
