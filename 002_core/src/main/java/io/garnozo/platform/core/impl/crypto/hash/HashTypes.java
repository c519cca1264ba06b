/*
 * Registry of the built-in hash types, each added to ALL under a fixed instance id of RT. Type "1"
 * keeps the text unchanged, "2" uses bcrypt with strength 14, and "3" and "4" produce lowercase
 * hex MD5 and SHA-256 digests of the UTF-8 bytes. Every matches function compares through
 * constantTimeEquals; the digest types re-hash the plain text and compare the hex strings.
 * HashInstantResource ids embed these type ids, so renumbering one changes which type existing
 * hash ids refer to.
 */
package io.garnozo.platform.core.impl.crypto.hash;

import io.garnozo.platform.core.crypto.hash.HashType;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

public interface HashTypes {

    ResourceType RT = ResourceTypes.CRYPTO_HASH_TYPES;

    ListCollector<HashType> ALL = new ListCollector<>();

    HashType NONE = ALL.add(HashTypeImpl.builder(RT, "1")
            .setEncodeFunction((o, pT) -> pT)
            .setMatchesFunction((o, pT, eT) -> constantTimeEquals(pT, eT))
            .build());

    /**
     * Strength 14 means 2^14 key-expansion rounds for each encode or match. A single encoder
     * instance is shared by both method references.
     */
    HashType BCRYPT_14 = ALL.add(new HashTypeImpl.Builder<BCryptPasswordEncoder>(RT, "2")
            .setEncoder(new BCryptPasswordEncoder(14))
            .setEncodeFunction(BCryptPasswordEncoder::encode)
            .setMatchesFunction(BCryptPasswordEncoder::matches)
            .build());

    String ALG_MD5 = "MD5";
    HashType MD5_HEX_UTF_8 = ALL.add(HashTypeImpl.builder(RT, "3")
            .setEncodeFunction((o, pT) -> messageDigest(ALG_MD5, pT.getBytes(StandardCharsets.UTF_8)))
            .setMatchesFunction((o, pT, eT) -> constantTimeEquals(eT, messageDigest(ALG_MD5, pT.getBytes(StandardCharsets.UTF_8))))
            .build());

    String ALG_SHA_256 = "SHA-256";
    HashType SHA_256_HEX_UTF_8 = ALL.add(HashTypeImpl.builder(RT, "4")
            .setEncodeFunction((o, pT) -> messageDigest(ALG_SHA_256, pT.getBytes(StandardCharsets.UTF_8)))
            .setMatchesFunction((o, pT, eT) -> constantTimeEquals(eT, messageDigest(ALG_SHA_256, pT.getBytes(StandardCharsets.UTF_8))))
            .build());

    /**
     * MessageDigest.isEqual compares the whole arrays without stopping at the first differing
     * byte. Two nulls count as equal; one null against a non-null value does not.
     */
    private static boolean constantTimeEquals(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
    }

    private static String messageDigest(String algorithm, byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] digest = md.digest(bytes);
            // Signum 1 keeps the digest positive, but toString(16) drops leading zeros. For
            // example, a SHA-256 digest starting with byte 0x0a prints as "a..." until the loop
            // below prefixes "0", restoring the 64 characters for 32 bytes.
            BigInteger bigint = new BigInteger(1, digest);
            String hexText = bigint.toString(16);
            // left-pad to two hex characters per digest byte
            while (hexText.length() < digest.length * 2) {
                hexText = "0".concat(hexText);
            }
            return hexText;
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is wrapped as unchecked so the builder lambdas can call
            // messageDigest directly.
            throw new RynsException(e);
        }
    }
}
