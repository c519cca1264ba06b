/*
 * Resource manager for token types. It is resolved per request through ResourceManagers with
 * BINDING and reports TokenType.FIELDS as its query fields.
 */
package io.garnozo.platform.core.token;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface TokenTypeManager extends ResourceManager<TokenType> {

  BindingType<TokenTypeManager> BINDING = BindingType.of(TokenTypeManager.class);

  static TokenTypeManager get(RequestContext rc) {
    return ResourceManagers.get(rc, BINDING);
  }

  @Override
  default TokenType.Fields<TokenType> getFields() {
    return TokenType.FIELDS;
  }

}
