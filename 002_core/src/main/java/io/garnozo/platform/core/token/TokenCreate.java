/*
 * Request for creating a token, with a Token as its output. In gathers the token type, a slug and
 * code, a multi-use flag, a lifetime in milliseconds, the resource the token belongs to and a
 * free-form data map. Each param is constructed with this In as its owner, and REQUEST_TYPE is the
 * InputType key that getInputType returns.
 */
package io.garnozo.platform.core.token;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.BooleanParam;
import io.garnozo.platform.core.buildable.LongParam;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceParam;

import java.util.Map;

public interface TokenCreate {

  class In extends AbstractBuildable implements Input<Token> {

    public static final InputType<TokenCreate.In> REQUEST_TYPE = InputType.of(TokenCreate.In.class);

    @Override
    public InputType<TokenCreate.In> getInputType() {
      return REQUEST_TYPE;
    }

    public final ResourceParam<TokenType> tokenType = new ResourceParam<>(this);

    public final StringParam slug = new StringParam(this);

    public final StringParam code = new StringParam(this);

    public final BooleanParam multiUse = new BooleanParam(this);

    /**
     * The token's lifetime; 0, the default, takes the token type's.
     */
    public final LongParam expiresInMillis = new LongParam(this);

    public final ResourceParam<Resource> tokenable = new ResourceParam<>(this);

    public final Param<Map<String, Object>> data = new Param<>(this);

  }

}
