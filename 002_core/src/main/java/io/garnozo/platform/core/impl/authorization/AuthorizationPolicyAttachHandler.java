/*
 * Attaches an existing authorization policy to policyables or resources. The first validation step
 * checks that a policy is given, and the second checks that at least one of the two targets is
 * given. The single processing step passes the request to the policy's own attach method and saves
 * the policy through the persistence service. It then returns the saved copy in the response body.
 * Both step lists are fixed when the handler is constructed and are returned unchanged to the
 * stepping framework.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authorization.AuthorizationPolicy;
import io.garnozo.platform.core.authorization.AuthorizationPolicyAttach;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

@HandlerBinding(service = "default", value = AuthorizationPolicyAttach.In.class)
public class AuthorizationPolicyAttachHandler implements SteppableHandler<AuthorizationPolicyAttach.In, AuthorizationPolicy> {

    /**
     * Steps are listed in this order: the policy check, then the target check.
     */
    private final List<HandlerStep<AuthorizationPolicyAttach.In, AuthorizationPolicy>> validationSteps = List.of(
            this::validate,
            this::validatePolicyableResource
    );

    private final List<HandlerStep<AuthorizationPolicyAttach.In, AuthorizationPolicy>> processingSteps = List.of(
            this::doProcess
    );

    public void validate(RequestContext rc, AuthorizationPolicyAttach.In in, Output.Buildable<AuthorizationPolicy> response) {
        if (Utils.isAnyNull(in.getAuthorizationPolicy())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD, "authorizationPolicy");
        }
    }

    private void validatePolicyableResource(RequestContext rc, AuthorizationPolicyAttach.In in, Output.Buildable<AuthorizationPolicy> response) {
        // This check fails only when both the policyables and the resources are null. Giving
        // either one is enough to pass.
        if (!Utils.isAnyNonNull(in.getPolicyables(), in.getResources())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD, "policyables or resources");
        }
    }

    public void doProcess(RequestContext rc, AuthorizationPolicyAttach.In in, Output.Buildable<AuthorizationPolicy> response) {
        // Precondition: the supplied policy must be an AuthorizationPolicyPersistable. Any other
        // AuthorizationPolicy implementation throws ClassCastException here.
        AuthorizationPolicyPersistable policyPersistable = (AuthorizationPolicyPersistable) in.getAuthorizationPolicy();
        // attach changes the policy object in place from the request before it is saved.
        policyPersistable.attach(in);
        AuthorizationPolicyPersistable policyPersisted = PersistenceService.get(rc)
                .save(rc, policyPersistable);
        // The response carries the object returned by save, not the object that was passed in.
        response.body.set(policyPersisted);
        response.addSuccessResponseCode(rc, in);
    }

    @Override
    public Collection<HandlerStep<AuthorizationPolicyAttach.In, AuthorizationPolicy>> getValidationSteps() {
        return this.validationSteps;
    }

    @Override
    public Collection<HandlerStep<AuthorizationPolicyAttach.In, AuthorizationPolicy>> getProcessingSteps() {
        return this.processingSteps;
    }
}
