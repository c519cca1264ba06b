/*
 * Starts the program and builds an RT token type whose codes are hashed with SHA-256. It then
 * creates one token for shared_web and runs all checks on it in sequence: verification, two
 * consumptions, and verification after a sleep past the requested lifetime.
 */
package io.garnozo.platform.core.impl.token;

import io.garnozo.platform.common.init.StartedProgram;
import io.garnozo.platform.core.impl.crypto.hash.HashTypes;
import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.token.InvalidTokenException;
import io.garnozo.platform.core.token.TokenConsume;
import io.garnozo.platform.core.token.TokenService;
import io.garnozo.platform.core.token.TokenType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A token made by createToken verifies until the asked expiry and not after, and TokenConsume
 * takes it once.
 */
class TokenServiceImplTest {

    @Test
    void aCreatedTokenVerifiesUntilItsExpiryAndIsConsumedOnce() throws Exception {
        StartedProgram.start();
        RequestContext rc = SimpleRequestContext.nc();
        TokenType tokenType = TokenTypeImpl.builder(TokenTypes.RT, "test").setCodeHashType(HashTypes.SHA_256_HEX_UTF_8).build();
        // tokenString is the code handed out, while token is the stored record whose id
        // verifyToken must return.
        TokenService.CreateTokenResult created = TokenService.get(rc).createToken(rc, tokenType, Apps.Enum.shared_web, 1000L);
        assertEquals(created.token.getId(), TokenService.get(rc).verifyToken(rc, created.tokenString).getId());

        TokenConsume.In consume = new TokenConsume.In();
        consume.tokenType.set(tokenType);
        consume.tokenCode.set(created.tokenString);
        // The same input is handled twice, and only the first handling succeeds, so a code is
        // consumed once.
        assertTrue(Output.isSuccess(InputHandler.handle(rc, consume)));
        assertFalse(Output.isSuccess(InputHandler.handle(rc, consume)));

        // Sleeping 1100 ms puts the clock 100 ms past the 1000 ms asked for at creation.
        Thread.sleep(1100L);
        assertThrows(InvalidTokenException.class, () -> TokenService.get(rc).verifyToken(rc, created.tokenString));
    }
}
