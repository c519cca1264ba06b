/*
 * Declares the input for building a JSON Web Token, with Jwt as its result type. It carries a
 * signing algorithm name, payload and header claim maps, and a Crypto resource.
 */
package io.garnozo.platform.core.jwt;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.MapParam;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.crypto.Crypto;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceParam;

public interface JwtBuild {

    class In extends AbstractBuildable implements Input<Jwt> {

        public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

        @Override
        public InputType<In> getInputType() {
            return REQUEST_TYPE;
        }

        /**
         * The algorithm name as text, matching the algorithm string that
         * JwtService.buildAndSignWithKey takes along with the header, payload and key.
         */
        public final StringParam signAlgorithm = new StringParam(this);
        public final MapParam<String, Object> payload = new MapParam<>(this);
        public final MapParam<String, Object> header = new MapParam<>(this);
        public final ResourceParam<Crypto> crypto = new ResourceParam<>(this);
    }

}
