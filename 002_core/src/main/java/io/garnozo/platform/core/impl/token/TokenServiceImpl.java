/*
 * Default TokenService. createToken issues a token for a resource: it generates a random UUID
 * secret, stores it hashed through the TokenCreate handler, and returns the token together with a
 * code that joins the token id and the UUID through TOKEN_TO_CODE. verifyToken reverses this: it
 * splits the code, loads the token by id, and throws InvalidTokenException if the token is
 * missing, expired, or its secret does not match the stored hash. Unlike TokenConsumeHandler,
 * verifyToken does not check the token type or consumedAt and does not mark the token as consumed.
 */
package io.garnozo.platform.core.impl.token;

import io.garnozo.platform.core.crypto.hash.Hash;
import io.garnozo.platform.core.crypto.hash.HashManager;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.token.InvalidTokenException;
import io.garnozo.platform.core.token.Token;
import io.garnozo.platform.core.token.TokenCreate;
import io.garnozo.platform.core.token.TokenManager;
import io.garnozo.platform.core.token.TokenService;
import io.garnozo.platform.core.token.TokenType;
import io.garnozo.platform.core.util.Constants;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

@ServiceBinding(service = "default", value = TokenService.class)
public class TokenServiceImpl implements TokenService {

    private static final Logger LOGGER = Logger.getLogger(TokenServiceImpl.class);

    /**
     * The secret is a random UUID. TokenCreate stores only a hash of it, while the returned string
     * carries the UUID itself.
     */
    @Override
    public CreateTokenResult createToken(RequestContext rc, TokenType tokenType, Resource tokenable, long expireInMillis) {
        String uuid = Strings.randomUUID();
        // Fills a TokenCreate request with the type, tokenable, UUID and lifetime and runs it
        // through InputHandler.handle. An expireInMillis of 0 lets TokenPersistable fall back to
        // the type's lifetime.
        Output<Token> tokenCreateResponse =
            Optional2.ofNullSafe(new TokenCreate.In())
                .accept(r -> {
                    r.tokenType.set(tokenType);
                    r.tokenable.set(tokenable);
                    r.code.set(uuid);
                    r.expiresInMillis.set(expireInMillis);
                }).map(r -> InputHandler.handle(rc, r))
            .get();
        final Token token = Output.bodyOrNull(tokenCreateResponse);
        // When creation fails, the response-code details are logged and the caller gets null
        // instead of an exception.
        if (token == null) {
            LOGGER.error("Failed to generate token for tokenable %s: %s", tokenable, Output.getResponseCodeDetailsLog(tokenCreateResponse));
            return null;
        }
        // Joins the token id and the UUID in that order, which is the layout that parseToken and
        // TokenConsumeHandler expect when they split the code.
        return new CreateTokenResult(token, Constants.Auth.TOKEN_TO_CODE.leftToRight(new String[]{token.getId(), uuid}));
    }

    @Override
    public Token verifyToken(RequestContext rc, String maybeToken) throws InvalidTokenException {
        // parseToken throws unless the split has exactly two parts, so indexes 0 and 1 exist after
        // this call.
        final String[] tokenParts = parseToken(maybeToken);
        final Token token = TokenManager.get(rc).getResource(rc, tokenParts[0]);
        if (token == null) {
            throw new InvalidTokenException("Could not find token");
        }
        if (TokenManager.get(rc).isExpired(rc, token)) {
            throw new InvalidTokenException(String.format("Token is expired: %s", token));
        }
        final Hash hash = HashManager.get(rc).getResource(rc, token.getCodeHashId());
        final String plaintext = tokenParts[1];
        if (hash == null || !HashManager.get(rc).matches(rc, hash, plaintext)) {
            throw new InvalidTokenException(String.format("Hash is null or not matched with token %s", token));
        }
        return token;
    }

    /**
     * Only an IllegalArgumentException from rightToLeft becomes InvalidTokenException, and other
     * runtime exceptions propagate. A null result or a part count other than two is rejected as
     * well.
     */
    private String[] parseToken(String maybeToken) throws InvalidTokenException {
        final String[] tokenParts;
        try {
            tokenParts = Constants.Auth.TOKEN_TO_CODE.rightToLeft(maybeToken);
        } catch (IllegalArgumentException e) {
            throw new InvalidTokenException(e.getMessage());
        }
        if (tokenParts == null || tokenParts.length != 2) {
            throw new InvalidTokenException("Could not parse token to parts");
        }
        return tokenParts;
    }

}
