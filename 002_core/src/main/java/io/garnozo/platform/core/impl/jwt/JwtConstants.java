/*
 * Holds one process-wide KeyPair in a mutable static field.
 */
package io.garnozo.platform.core.impl.jwt;

import java.security.KeyPair;

public class JwtConstants {
    public static KeyPair key;
}
