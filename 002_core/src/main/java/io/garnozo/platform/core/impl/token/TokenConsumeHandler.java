/*
 * Consumes a token presented as one code string that joins a token id and a secret. The validation
 * steps require tokenCode and tokenType, then split the code and load the token by id. The
 * processing steps reject a single-use token that was already consumed, a token of another type,
 * an expired token, or a secret that does not match the stored hash, and then stamp consumedAt and
 * save the token. All four steps share one Glue object cached on the output, so the code is parsed
 * and the token looked up once per request.
 */
package io.garnozo.platform.core.impl.token;

import io.garnozo.platform.core.crypto.hash.Hash;
import io.garnozo.platform.core.crypto.hash.HashManager;
import io.garnozo.platform.core.exception.ExceptionService;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.token.Token;
import io.garnozo.platform.core.token.TokenConsume;
import io.garnozo.platform.core.token.TokenManager;
import io.garnozo.platform.core.util.Constants;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

@HandlerBinding(TokenConsume.In.class)
public class TokenConsumeHandler implements SteppableHandler<TokenConsume.In, TokenConsume.Out> {

    private static final Logger LOGGER = Logger.getLogger(TokenConsumeHandler.class);

    /**
     * The steps are listed in order, and checkToken is the first step to build the shared Glue, so
     * the token lookup happens during validation.
     */
    private final Collection<HandlerStep<TokenConsume.In, TokenConsume.Out>> validationSteps = List.of(
            this::checkRequired,
            this::checkToken
    );
    private final Collection<HandlerStep<TokenConsume.In, TokenConsume.Out>> processingSteps = List.of(
            this::verifyToken,
            this::consumeToken
    );

    @Override
    public Collection<HandlerStep<TokenConsume.In, TokenConsume.Out>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<TokenConsume.In, TokenConsume.Out>> getProcessingSteps() {
        return processingSteps;
    }

    /**
     * Each absent field adds its own MISSING_REQUIRED_FIELD entry, so both fields can be reported
     * in the same response.
     */
    void checkRequired(RequestContext rc, TokenConsume.In req, Output.Buildable<TokenConsume.Out> res) {
        if (Strings.isNullOrEmpty(req.tokenCode)) {
            res.addValidationResponseCode(rc, req, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "tokenCode");
        }
        if (Utils.isNullOrEmpty(req.tokenType)) {
            res.addValidationResponseCode(rc, req, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "tokenType");
        }
    }

    /**
     * A null token or code means either that the code did not split into exactly two parts or that
     * no token has that id. Both cases report INVALID_PARAMS on tokenCode without saying which one
     * happened.
     */
    void checkToken(RequestContext rc, TokenConsume.In req, Output.Buildable<TokenConsume.Out> res) {
        final Glue glue = Glue.getOrAdd(rc, req, res);
        if (Utils.isAnyNull(glue.token, glue.code)) {
            res.addValidationResponseCode(rc, req, ValidationTypes.Enum.INVALID_PARAMS, "tokenCode");
        }
    }

    /**
     * Uses glue.token without a null check and relies on checkToken having rejected a null token.
     * The first failed check ends the step with a generic failure code, and the reason is written
     * only to the log.
     */
    void verifyToken(RequestContext rc, TokenConsume.In req, Output.Buildable<TokenConsume.Out> res) {
        final Glue glue = Glue.getOrAdd(rc, req, res);
        // Multi-use tokens skip this check and can be consumed again and again, with each
        // consumption overwriting consumedAt.
        if (!glue.token.isMultiUse() && glue.token.getConsumedAt() != 0L) {
            LOGGER.error(rc, "consumed token: %s", glue.token);
            res.addFailureResponseCode(rc, req);
            return;
        }
        // A code issued for one token type therefore cannot be consumed through a request for
        // another type.
        if (!Objects.equals(req.tokenType.get().getId(), glue.token.getTokenTypeId())) {
            LOGGER.error(rc, "token type %s != %s", req.tokenType.get(), glue.token.getTokenTypeId());
            res.addFailureResponseCode(rc, req);
            return;
        }
        if (TokenManager.get(rc).isExpired(rc, glue.token)) {
            LOGGER.error(rc, "expired token: %s", glue.token);
            res.addFailureResponseCode(rc, req);
            return;
        }
        // A hash resource that is not found is treated the same way as a secret that does not
        // match.
        final Hash hash = HashManager.get(rc).getResource(rc, glue.token.getCodeHashId());
        if (hash == null || !HashManager.get(rc).matches(rc, hash, glue.code)) {
            LOGGER.error(rc, "hash not matched for token: %s", glue.token);
            res.addFailureResponseCode(rc, req);
        }
    }

    /**
     * Only a TokenPersistable can be marked as consumed, and any other Token implementation gets
     * NOT_SUPPORTED. The response body is the copy that saveIt returned, not the in-memory object.
     */
    void consumeToken(RequestContext rc, TokenConsume.In req, Output.Buildable<TokenConsume.Out> res) {
        final Glue glue = Glue.getOrAdd(rc, req, res);
        final TokenPersistable tokenPersistable = Utils.castOrNull(glue.token, TokenPersistable.class);
        if (tokenPersistable == null) {
            LOGGER.error(rc, "unknown token: %s type: %s", glue.token, Utils.getClassNameOrNull(glue.token));
            res.addValidationResponseCode(rc, req, ValidationTypes.Enum.NOT_SUPPORTED);
            return;
        }
        tokenPersistable.consumeNow(rc);
        final TokenPersistable persistedToken = PersistenceService.saveIt(rc, tokenPersistable);
        if (persistedToken != null) {
            res.body.set(new Rs(persistedToken));
            res.addSuccessResponseCode(rc, req);
        } else {
            LOGGER.error(rc, "persist failed token: %s", glue.token);
            res.addFailureResponseCode(rc, req);
        }
    }

    private static class Rs implements TokenConsume.Out {

        private final Token token;

        private Rs(Token token) {
            this.token = token;
        }

        @Override
        public Token getToken() {
            return this.token;
        }

    }

    /**
     * Holds the per-request result of splitting tokenCode, which checkToken, verifyToken and
     * consumeToken all read.
     */
    private static class Glue {

        private final Token token;
        private final String code;

        /**
         * This is the reverse of the leftToRight join in TokenServiceImpl.createToken. Runtime
         * exceptions that ExceptionService does not rethrow are logged and turned into null, so a
         * malformed code becomes a validation error instead of a crash.
         */
        private static String[] tokenParts(RequestContext rc, String code) {
            try {
                return Constants.Auth.TOKEN_TO_CODE.rightToLeft(code);
            } catch (RuntimeException e) {
                ExceptionService.reThrowIfNeeded(rc, e);
                LOGGER.error(rc, e, "broken code: %s", code);
                return null;
            }
        }

        private Glue(RequestContext rc, TokenConsume.In in) {
            final String tokenCode = in.tokenCode.get();
            final String[] tokenParts = Glue.tokenParts(rc, tokenCode);
            // For example, a split of [id, secret] loads the token by id and keeps the secret as
            // code. A split into any other number of parts leaves both fields null.
            if (tokenParts == null || tokenParts.length != 2) {
                this.token = null;
                this.code = null;
                return;
            }
            final String tokenId = tokenParts[0];
            // token can still be null here when no resource has that id, even though code is set.
            this.token = TokenManager.get(rc).getResource(rc, tokenId);
            this.code = tokenParts[1];
        }

        /**
         * Passes res.cache a supplier that builds a Glue from this request. castOrNull gives null
         * if the cached value is not a Glue.
         */
        static Glue getOrAdd(RequestContext rc, TokenConsume.In req, Output.Buildable<TokenConsume.Out> res) {
            return Utils.castOrNull(res.cache.get(() -> new Glue(rc, req)));
        }

    }

}
