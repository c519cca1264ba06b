/*
 * Creates and stores a new token. Validation requires a token type that names a code hash type, a
 * tokenable and a plain code. Processing hashes the code through a nested HashGenerate request
 * using the type's hash type, then saves a TokenPersistable that holds only the hash id and
 * returns it as the body. The plain code is never passed to the TokenPersistable constructor.
 */
package io.garnozo.platform.core.impl.token;

import io.garnozo.platform.core.crypto.hash.Hash;
import io.garnozo.platform.core.crypto.hash.HashGenerate;
import io.garnozo.platform.core.crypto.hash.HashType;
import io.garnozo.platform.core.crypto.hash.HashTypeManager;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.token.Token;
import io.garnozo.platform.core.token.TokenCreate;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

@HandlerBinding(TokenCreate.In.class)
public class TokenCreateHandler implements SimpleHandler<TokenCreate.In, Token> {

    private static final Logger LOGGER = Logger.getLogger(TokenCreateHandler.class);

    @Override
    public void doValidate(RequestContext rc, TokenCreate.In req, Output.Buildable<Token> res) {
        // The else-if reads tokenType.get() only after tokenType is known to be present. A missing
        // hash type is reported as codeHashType.
        if (Utils.isAnyNullOrEmpty(req.tokenType)) {
            res.addValidationResponseCode(rc, req, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "tokenType");
        } else if (Strings.isNullOrEmpty(req.tokenType.get().getCodeHashTypeId())) {
            res.addValidationResponseCode(rc, req, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "codeHashType");
        }
        if (Utils.isAnyNullOrEmpty(req.tokenable)) {
            res.addValidationResponseCode(rc, req, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "tokenable");
        }
        if (Utils.isAnyNullOrEmpty(req.code)) {
            res.addValidationResponseCode(rc, req, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "code");
        }
    }

    @Override
    public void doProcess(RequestContext rc, TokenCreate.In req, Output.Buildable<Token> res) {
        // The hash type comes from the token type, so every token of one type is hashed with the
        // same algorithm.
        final HashType codeHashType = HashTypeManager.get(rc).getResource(rc, req.tokenType.get().getCodeHashTypeId());
        final String codeHashId = codeHash(rc, req.code.get(), codeHashType);
        // codeHash returns null or empty when the nested hash request did not produce a Hash, and
        // that case ends as a failure before anything is saved.
        if (Strings.isNullOrEmpty(codeHashId)) {
            LOGGER.error(rc, "hash creation failed");
            res.addFailureResponseCode(rc, req);
            return;
        }
        final TokenPersistable newToken = PersistenceService.saveIt(rc, new TokenPersistable(rc, req, codeHashId));
        // A null result from saveIt is the only sign that the save failed.
        if (newToken == null) {
            LOGGER.error(rc, "token save failed");
            res.addFailureResponseCode(rc, req);
            return;
        }
        res.body.set(newToken);
        res.addSuccessResponseCode(rc, req);
    }

    /**
     * Runs HashGenerate through InputHandler.handleRequest with plainText and hashType filled in,
     * and returns the id of the Hash it produced.
     */
    static String codeHash(RequestContext rc, String code, HashType hashType) {
        final Optional2<Output<Hash>> hashGenerateRes = InputHandler.handleRequest(rc, new HashGenerate.In(), r -> {
            r.plainText.set(code);
            r.hashType.set(hashType);
        });
        return hashGenerateRes.map(Output::getBody).map(Resource::getId).get();
    }

}
