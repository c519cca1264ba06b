/*
 * Defines the validation types as enum constants. Each carries a numeric string id and a message
 * template whose %s placeholders callers fill in. The constructor rejects a null or empty id. It
 * stores RT.getResourceId of the raw id, so getId returns that value rather than "1" or "22".
 */
package io.garnozo.platform.core.impl.ioh;

import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.ioh.ValidationType;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Strings;

public interface ValidationTypes {
    /**
     * Every constant's id is turned into a resource id through this type.
     */
    ResourceType RT = ResourceTypes.IOH_VALIDATION_TYPES;

    enum Enum implements ValidationType {
        ALREADY_EXISTS("1", "%s already exists"),
        ALREADY_EXIST_WITH("2", "%s already exists with same %s"),
        INSTANCE_CREATE_FAIL("3", "%s Creation Fail"),
        INSTANCE_UPDATE_FAIL("4", "%s Update Fail"),
        INVALID_CREDENTIALS("5", "Invalid Credentials"),
        INVALID_FIELDS_COMBO("6", "The combination of fields %s are invalid"),
        INVALID_PARAMS("7", "Invalid params: %s"),
        LOOKUP_NOT_FOUND("8", "Lookup not found: %s"),
        MISSING_OR_INVALID_REQUIRED_FIELD("9", "Required field(s) %s is/are either missing or invalid"),
        MISSING_REQUIRED_FIELD("10", "Missing required field(s) %s"),
        NOT_FOUND("11", "%s not found"),
        NOT_SUPPORTED("12", "%s not supported"),
        OTHER_EXISTING_RESOURCES_FOUND("13", "Multiple resources were matched and conflict with the given resource id"),
        REQUIRED_ONLY_ONE_FIELD("14", "Only one field %s is required"),

        /**
         * Raw ids need not be contiguous: "15" is not used between REQUIRED_ONLY_ONE_FIELD and
         * MFA_VALIDATION_FAIL.
         */
        MFA_VALIDATION_FAIL("16", "Unable to validate MFA"),
        RESEND_MFA_DISABLED("17", "Resend MFA set to false. Select true and Submit to resend code"),
        DISABLE_MFA_FALSE("18", "Disable MFA set to false. Select true and Submit to disable MFA feature"),
        INVALID_REFERRER("19", "Referrer is not valid:%s"),
        NOTHING_TO_UPDATE("20", "No change in fields that are allowed to be updated:%s"),
        TOKEN_CONSUMED("21", "This token has already been used. Please request another."),
        /**
         * The template is just %s, so the whole message comes from the caller's argument.
         */
        UNAUTHORIZED("22", "%s");
        private final String message;
        private final String id;

        /**
         * An exception thrown here stops the enum class from initializing, which makes every
         * constant unusable. So each raw id must be non-null and non-empty.
         */
        Enum(String id, String message) {
            this.message = message;
            if(Strings.isNullOrEmpty(id)) {
                throw new RynsException("Invalid id: %s", id);
            }
            // RT is readable here because this enum is nested in the interface that declares it.
            this.id = RT.getResourceId(id);
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String getId() {
            return id;
        }
    }

}
