/*
 * Declares the input for decoding a JSON Web Token into a Jwt. It carries the encoded token string
 * and three verification sources: a Crypto resource, a JWKS URL and a provider name.
 */
package io.garnozo.platform.core.jwt;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.crypto.Crypto;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceParam;

public interface JwtParse {

    class In extends AbstractBuildable implements Input<Jwt> {

        public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

        @Override
        public InputType<In> getInputType() {
            return REQUEST_TYPE;
        }

        public final StringParam encodedToken = new StringParam(this);
        public final ResourceParam<Crypto> crypto = new ResourceParam<>(this);
        /**
         * JWKS is the standard JSON Web Key Set format, published at a URL from which verification
         * keys are fetched.
         */
        public final StringParam jwksUrl = new StringParam(this);
        public final StringParam jwtProvider = new StringParam(this);

    }

}
