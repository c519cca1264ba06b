/*
 * Creates RSA key pairs and rebuilds public and private keys from Base64 text stored in
 * RynsConfiguration. The algorithm comes from "<resourceId>.crypto.algorithm" and defaults to RSA.
 * A missing or empty key property yields null, while an unknown algorithm or malformed key data is
 * wrapped in RynsException. The main method generates a fresh pair and prints both halves between
 * BEGIN and END lines, in the encodings that the two getters decode.
 */
package io.garnozo.platform.core.impl.crypto;

import io.garnozo.platform.core.crypto.CryptoService;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Transformers;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

@ServiceBinding(CryptoService.class)
public class CryptoServiceImpl implements CryptoService {

    @Override
    public KeyPair generateNewKeyPair(RequestContext rc) {
        try {
            // 2048-bit RSA; the checked NoSuchAlgorithmException is rethrown as the unchecked
            // RynsException.
            KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA");
            keyGenerator.initialize(2048);
            return keyGenerator.genKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new RynsException(e, "Unable to generate KeyPair");
        }
    }

    @Override
    public PublicKey getPublicKey(RequestContext rc, String resourceId) {
        try {
            // For example, resource id "x" reads the key from property "x.crypto.public.key".
            String encodedPublicKey = RynsConfiguration.get().getProperty(resourceId + ".crypto.public.key");
            String algorithm = RynsConfiguration.get().getProperty(resourceId + ".crypto.algorithm", "RSA");
            // Returning null here, rather than throwing, lets Cryptos build a Crypto with no
            // public key when nothing is configured.
            if (!Strings.isAnyNonEmpty(encodedPublicKey)) {
                return null;
            }
            KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
            // The property holds Base64 of X.509 public key bytes; rightToLeft decodes the text to
            // bytes, the reverse of the leftToRight step used in print.
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(
                    Transformers.BYTES_TO_BASE64_UTF_8.rightToLeft(encodedPublicKey));
            return keyFactory.generatePublic(pubKeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            throw new RynsException(e);
        }
    }

    @Override
    public PrivateKey getPrivateKey(RequestContext rc, String resourceId) {
        try {
            String encodedPrivateKey = RynsConfiguration.get().getProperty(resourceId + ".crypto.private.key");
            String algorithm = RynsConfiguration.get().getProperty(resourceId + ".crypto.algorithm", "RSA");
            if (!Strings.isAnyNonEmpty(encodedPrivateKey)) {
                return null;
            }
            KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
            PrivateKey privateKey = null;
            if (!Strings.isNullOrEmpty(encodedPrivateKey)) {
                // PKCS#8 is the encoding that PrivateKey.getEncoded produces for the RSA keys
                // printed by main, so those printed values can be read back here.
                PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
                        Transformers.BYTES_TO_BASE64_UTF_8.rightToLeft(encodedPrivateKey));
                privateKey = keyFactory.generatePrivate(keySpec);
            }
            return privateKey;
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            throw new RynsException(e);
        }
    }

    /**
     * Places the Base64 body between BEGIN and END lines; for example, keyType "PUBLIC" gives a
     * first line of "-----BEGIN PUBLIC KEY-----". The body is not split into fixed-width lines.
     */
    private static String printKey(String key, String keyType) {
        StringBuilder result = new StringBuilder();
        result.append("-----BEGIN " + keyType + " KEY-----\n");
        result.append(key);
        result.append("\n-----END " + keyType + " KEY-----");
        return result.toString();
    }

    private static void print(KeyPair keyPair) {
        // getEncoded gives X.509 bytes for the public key and PKCS#8 bytes for the private one,
        // the same formats the getters decode.
        String encodedPublicKey = Transformers.BYTES_TO_BASE64_UTF_8.leftToRight(keyPair.getPublic().getEncoded());
        System.out.println("Public Key:");
        System.out.println(printKey(encodedPublicKey, "PUBLIC"));
        System.out.println("Private Key:");
        System.out.println(printKey(Transformers.BYTES_TO_BASE64_UTF_8.leftToRight(keyPair.getPrivate().getEncoded()),
                "PRIVATE"));
    }

    /**
     * Passes a null request context, which generateNewKeyPair does not read.
     */
    public static void main(String[] args) {
        print(new CryptoServiceImpl().generateNewKeyPair(null));
    }
}
