/*
 * Request shape for consuming a token. In names a token type and the token code, and Out exposes
 * the resulting Token. REQUEST_TYPE is the InputType key that getInputType returns.
 */
package io.garnozo.platform.core.token;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceParam;

public interface TokenConsume {

  class In extends AbstractBuildable implements Input<Out> {

    public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

    @Override
    public InputType<In> getInputType() {
      return REQUEST_TYPE;
    }

    public final ResourceParam<TokenType> tokenType = new ResourceParam<>(this);

    public final StringParam tokenCode = new StringParam(this);

  }

  interface Out {

    Token getToken();

  }

}
