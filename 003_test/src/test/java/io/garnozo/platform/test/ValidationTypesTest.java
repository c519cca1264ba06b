/*
 * Checks that an enum constant equals itself and that the missing-required-field validation type
 * carries its format message with one %s placeholder.
 */
package io.garnozo.platform.test;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class ValidationTypesTest extends SimpleTest {

    @Test
    public void testValidationTypes() {
        Assertions.assertEquals(ValidationTypes.Enum.INVALID_CREDENTIALS, ValidationTypes.Enum.INVALID_CREDENTIALS);
        Assertions.assertEquals("Missing required field(s) %s", ValidationTypes.Enum.MISSING_REQUIRED_FIELD.getMessage());
    }
}
