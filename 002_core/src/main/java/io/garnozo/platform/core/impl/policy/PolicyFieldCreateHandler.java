/*
 * Creates a policy field in two phases that the handler framework reads from the getters.
 * Validation adds a missing-field code for each absent name, supported ops or value function, then
 * checks that no policy field already has that name. Processing turns the input into a
 * PolicyFieldPersistable and saves it through PersistenceService. It then puts the saved field and
 * a success code into the response.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.authorization.AuthorizationPolicyParam;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.policy.PolicyField;
import io.garnozo.platform.core.policy.PolicyFieldCreate;
import io.garnozo.platform.core.policy.PolicyFieldManager;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

@HandlerBinding(service = "default", value = PolicyFieldCreate.In.class)
public class PolicyFieldCreateHandler implements SteppableHandler<PolicyFieldCreate.In, PolicyField<AuthorizationPolicyParam>> {
    /**
     * Bound method references kept in fixed lists; the required fields are checked before the name
     * lookup.
     */
    private final List<HandlerStep<PolicyFieldCreate.In, PolicyField<AuthorizationPolicyParam>>> validationSteps =
            List.of(this::validateRequiredField, this::validateUniqueNameCheck);

    private final List<HandlerStep<PolicyFieldCreate.In, PolicyField<AuthorizationPolicyParam>>> processingSteps =
            List.of(this::doProcess);

    @Override
    public Collection<HandlerStep<PolicyFieldCreate.In, PolicyField<AuthorizationPolicyParam>>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<PolicyFieldCreate.In, PolicyField<AuthorizationPolicyParam>>> getProcessingSteps() {
        return processingSteps;
    }

    /**
     * Each check adds its own code, so a request missing all three fields gets three codes in one
     * response.
     */
    public void validateRequiredField(RequestContext rc, PolicyFieldCreate.In in, Output.Buildable<PolicyField<AuthorizationPolicyParam>> response) {
        if (Utils.isNullOrEmpty(in.getName())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "name");
        }
        if (Utils.isNullOrEmpty(in.getSupportedOps())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "supportedOps");
        }
        // Only the function's name is kept. JavaValueFunctions.find must know that name when the
        // saved field is evaluated, since the persistable applies whatever find returns.
        if (Utils.isNullOrEmpty(in.getValueFunction())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "valueFunction");
        }
    }

    private void validateUniqueNameCheck(RequestContext rc, PolicyFieldCreate.In in, Output.Buildable<PolicyField<AuthorizationPolicyParam>> response) {
        // Looks up the exact name through the policy field manager; any match findOne returns
        // rejects the request.
        boolean policyFieldExists = PolicyFieldManager.get(rc)
                .findOne(rc, FilterOps.EQUAL.queryFilter(PolicyField.FIELDS.name(), in.getName())) != null;
        if (policyFieldExists) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.ALREADY_EXIST_WITH, "policyField", "name");
        }
    }

    public void doProcess(RequestContext rc, PolicyFieldCreate.In in, Output.Buildable<PolicyField<AuthorizationPolicyParam>> response) {
        // Copies the name, the supported op ids and the function name; no queryable class is set.
        PolicyFieldPersistable<AuthorizationPolicyParam> persistable = new PolicyFieldPersistable<>(in);
        PolicyField<AuthorizationPolicyParam> persisted = PersistenceService.get(rc).save(rc, persistable);

        // The body is the field as saved, not the input persistable.
        response.body.set(persisted);
        response.addSuccessResponseCode(rc, in);
    }
}
