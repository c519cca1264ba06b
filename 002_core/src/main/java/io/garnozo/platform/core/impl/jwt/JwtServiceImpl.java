/*
 * Wraps the jjwt library to build and parse JWTs, returning JwtImpl holders. Parsing checks time
 * claims against CalendarService's clock, demands a signed token whenever a key is passed, and
 * wraps jjwt's expiry, signature, malformed and argument failures in RynsException. Building signs
 * only when both a key and an algorithm name are given.
 */
package io.garnozo.platform.core.impl.jwt;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.JwtParserBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.UnsupportedJwtException;
import io.jsonwebtoken.security.SignatureException;
import io.garnozo.platform.core.calendar.CalendarService;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.jwt.Jwt;
import io.garnozo.platform.core.jwt.JwtService;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceBinding;

import java.security.Key;
import java.util.Map;

@ServiceBinding(service = "default", value = JwtService.class)
public class JwtServiceImpl implements JwtService {

    private static final Logger LOGGER = Logger.getLogger(JwtServiceImpl.class);

    @Override
    public Jwt parseAndVerifyWithKey(RequestContext rc, String encodedToken, Key key) {
        JwtParserBuilder parserBuilder = Jwts.parserBuilder();
        if (key != null) parserBuilder.setSigningKey(key);
        try {
            // The parser takes "now" from CalendarService for the request, so expiry checks follow
            // that service's time rather than the system clock.
            parserBuilder.setClock(() -> CalendarService.get(rc).now());
            io.jsonwebtoken.Jwt jwt = parserBuilder.build().parse(encodedToken);
            // jjwt's parse accepts both signed and unsigned tokens, so this check keeps an
            // unsigned token from being returned as verified when a key was supplied.
            if ((key != null) && !(jwt instanceof io.jsonwebtoken.Jws))
                throw new RynsException(new UnsupportedJwtException("Unsigned jwt is not accepted when a verification key is given"));
            return new JwtImpl(jwt.getHeader(), (Map<String, ?>) jwt.getBody(), encodedToken);
        } catch (ExpiredJwtException eje) {
            LOGGER.info(rc, eje, "jwt expired");
            throw new RynsException(eje);
        } catch (SignatureException | MalformedJwtException | IllegalArgumentException mje) {
            throw new RynsException(mje);
        }
    }

    @Override
    public Jwt buildAndSignWithKey(Map<String, Object> header, Map<String, ?> payload, Key key, String alg) {
        // an absent algorithm builds an unsigned token
        SignatureAlgorithm algorithm = (alg == null) ? null : SignatureAlgorithm.forName(alg);
        // The header and claims come straight from the caller; the algorithm name is resolved by
        // SignatureAlgorithm.forName before anything is built.
        JwtBuilder builder = Jwts.builder().setHeader(header).setClaims(payload);
        if ((key != null) && (alg != null)) {
            builder.signWith(key, algorithm);
        }
        String encodedToken = builder.compact();
        // The returned holder exposes the maps passed in together with the compact string jjwt
        // produced.
        return new JwtImpl(header, payload, encodedToken);
    }
}
