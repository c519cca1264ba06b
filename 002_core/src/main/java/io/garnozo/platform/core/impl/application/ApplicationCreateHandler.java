/*
 * Creates an application from ApplicationCreate input. Validation reports a missing name or slug.
 * Processing wraps the input in a new ApplicationPersistable, saves it through PersistenceService,
 * and then either puts the saved record in the response body with a success code or adds a failure
 * code.
 */
package io.garnozo.platform.core.impl.application;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.application.ApplicationCreate;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Strings;

@HandlerBinding(service = "default", value = ApplicationCreate.In.class)
public class ApplicationCreateHandler implements SimpleHandler<ApplicationCreate.In, Application> {

    @Override
    public void doValidate(RequestContext rc, ApplicationCreate.In req, Output.Buildable<Application> res) {
        // A null or empty name, a null or empty slug, or both produce the same single validation
        // code, which names "name/slug" together.
        if (Strings.isAnyNullOrEmpty(req.name, req.slug)) {
            res.addValidationResponseCode(rc, req, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "name/slug");
        }
    }

    @Override
    public void doProcess(RequestContext rc, ApplicationCreate.In req, Output.Buildable<Application> res) {
        var persisted = PersistenceService.saveIt(rc, new ApplicationPersistable(req));
        // A null result from saveIt counts as failure. The method returns early, so the body is
        // never set.
        if (persisted == null) {
            res.addFailureResponseCode(rc, req);
            return;
        }
        res.body.set(persisted);
        res.addSuccessResponseCode(rc, req);
    }
}
