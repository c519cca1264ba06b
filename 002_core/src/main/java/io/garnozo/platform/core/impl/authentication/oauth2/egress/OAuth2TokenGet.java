/*
 * Declares the token-fetch request, In, and the shape of its result, Out. Callers fill In's public
 * parameter fields and hand it to InputHandler, as OAuth2ProviderImpl does with a provider and a
 * grant type. The handler returns an Output whose body is an Out holding the access token, token
 * type, expiry and raw token.
 */
package io.garnozo.platform.core.impl.authentication.oauth2.egress;

import io.garnozo.platform.core.authentication.oauth2.OAuth2GrantType;
import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2Provider;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.BooleanParam;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceParam;

public interface OAuth2TokenGet {

    interface Out {
        String getAccessToken();
        String getTokenType();
        /**
         * The expiry is an int; the type gives no unit.
         */
        int getExpiresIn();
        String getRawToken();
    }

    class In extends AbstractBuildable implements Input<OAuth2TokenGet.Out> {

        /**
         * One shared InputType instance; getInputType returns it for every In.
         */
        public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

        /**
         * Each parameter is created with this request as its owner, so it belongs to this In
         * instance.
         */
        public final ResourceParam<OAuth2Provider> oAuth2Provider = new ResourceParam<>(this);
        public final ResourceParam<OAuth2GrantType> oAuth2GrantType = new ResourceParam<>(this);

        /**
         * The code parameter is not set by OAuth2ProviderImpl's client-credentials call.
         */
        public final StringParam code = new StringParam(this);

        public final BooleanParam noCache = new BooleanParam(this);

        public In() {
        }

        @Override
        public InputType<In> getInputType() {
            return REQUEST_TYPE;
        }
    }
}
