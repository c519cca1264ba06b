/*
 * Checked exception with a message, declared by TokenService.verifyToken.
 */
package io.garnozo.platform.core.token;

public class InvalidTokenException extends Exception {

  public InvalidTokenException(String message) {
    super(message);
  }

}
