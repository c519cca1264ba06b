/*
 * Holds shared checks for policy statement create and update requests. Each check adds a
 * validation code to the output builder instead of throwing. The checks require an operator and a
 * left field. The right side must come from exactly one of a single string value, a collection of
 * values or a field. The checks are independent, so a caller runs whichever it needs.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.policy.PolicyField;
import io.garnozo.platform.core.policy.PolicyStatement;
import io.garnozo.platform.core.policy.PolicyStatementCUReq;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;

public abstract class PolicyStatementHandler {

    public <T extends PolicyStatementCUReq> void validateRequiredOp(
            RequestContext rc,
            T in,
            Output.Buildable<? extends PolicyStatement> res) {

        if (in.getOp() == null) {
            res.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD, "op");
        }
    }

    public <T extends PolicyStatementCUReq> void validateRequiredLeftField(
            RequestContext rc,
            T in,
            Output.Buildable<? extends PolicyStatement> res) {
        if (in.getLeftField() == null) {
            res.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD, "leftField");
        }
    }

    public <T extends PolicyStatementCUReq> void validateRightParms(
            RequestContext rc,
            T in,
            Output.Buildable<? extends PolicyStatement> res) {

        // Only a String right value counts: castOrNull turns any other type into null, so that
        // value is treated as absent.
        String rightValue = Utils.castOrNull(in.getRightFieldValue(), String.class);

        Collection<Object> rightValues = in.getRightFieldValues();

        PolicyField rightField = in.getRightField();

        // An empty string and an empty collection both count as absent, the same as null.
        if (Strings.isNullOrEmpty(rightValue) && Utils.isAnyNull(rightField) && Utils.isNullOrEmpty(rightValues)) {
            res.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD, "rightValue or rightValues or rightField");
            return;
        }

        // The remaining branches cover each way more than one source can be given, and each
        // returns after adding a single code. For example, value "x" with a field set and no
        // values gives REQUIRED_ONLY_ONE_FIELD for "rightValue or rightField".
        if (Strings.isNonEmpty(rightValue) && Utils.isAnyNonNull(rightField) && Utils.isNullOrEmpty(rightValues)) {
            res.addValidationResponseCode(rc, in, ValidationTypes.Enum.REQUIRED_ONLY_ONE_FIELD, "rightValue or rightField");
            return;
        }

        if (Strings.isNonEmpty(rightValue) && Utils.isAnyNull(rightField) && !Utils.isNullOrEmpty(rightValues)) {
            res.addValidationResponseCode(rc, in, ValidationTypes.Enum.REQUIRED_ONLY_ONE_FIELD, "rightValue or rightValues");
            return;
        }

        if (Strings.isNullOrEmpty(rightValue) && Utils.isAnyNonNull(rightField) && !Utils.isNullOrEmpty(rightValues)) {
            res.addValidationResponseCode(rc, in, ValidationTypes.Enum.REQUIRED_ONLY_ONE_FIELD, "rightField or rightValues");
            return;
        }

        // With all three sources present, one code names all three.
        if (Strings.isNonEmpty(rightValue) && Utils.isAnyNonNull(rightField) && !Utils.isNullOrEmpty(rightValues)) {
            res.addValidationResponseCode(rc, in, ValidationTypes.Enum.REQUIRED_ONLY_ONE_FIELD, "rightValue or rightValues or rightField");
        }

    }

}
