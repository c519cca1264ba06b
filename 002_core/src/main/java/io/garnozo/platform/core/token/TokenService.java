/*
 * Service for issuing and checking tokens, resolved per request through Services. createToken
 * returns a Token and a token string together in a CreateTokenResult. verifyToken turns a token
 * string back into its Token or throws InvalidTokenException.
 */
package io.garnozo.platform.core.token;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface TokenService extends Service {

  ServiceType<TokenService> BINDING = ServiceType.of(TokenService.class);

  class CreateTokenResult {
    public Token token;
    public String tokenString;

    public CreateTokenResult(Token token, String tokenString) {
      this.token = token;
      this.tokenString = tokenString;
    }
  }

  static TokenService get(RequestContext rc) {
    return Services.get(rc, BINDING);
  }

  CreateTokenResult createToken(RequestContext rc, TokenType tokenType, Resource tokenable, long expiresInMillis);

  Token verifyToken(RequestContext rc, String tokenString) throws InvalidTokenException;

}
