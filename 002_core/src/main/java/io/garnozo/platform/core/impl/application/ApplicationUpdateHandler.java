/*
 * Updates an existing application in ordered steps. The validation steps are doValidate, which
 * checks that an application and a slug are present, and then uniqueNameCheck, which rejects a
 * slug already used by another application. The single processing step applies the input to the
 * application and saves it, but only if the application is an ApplicationPersistable. The step
 * lists are built once per handler instance from method references, and the getters return those
 * same lists.
 */
package io.garnozo.platform.core.impl.application;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.application.ApplicationManager;
import io.garnozo.platform.core.application.ApplicationUpdate;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.List;

@HandlerBinding(service = "default", value = ApplicationUpdate.In.class)
public class ApplicationUpdateHandler implements SteppableHandler<ApplicationUpdate.In, Application> {

    /**
     * doValidate is listed before uniqueNameCheck, so missing fields are reported before the slug
     * lookup reads in.slug and in.application.
     */
    private final List<HandlerStep<ApplicationUpdate.In, Application>> validationSteps = List.of(this::doValidate, this::uniqueNameCheck);
    private final List<HandlerStep<ApplicationUpdate.In, Application>> processingSteps = List.of(this::doProcess);

    @Override
    public List<HandlerStep<ApplicationUpdate.In, Application>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public List<HandlerStep<ApplicationUpdate.In, Application>> getProcessingSteps() {
        return processingSteps;
    }

    public void doValidate(RequestContext rc, ApplicationUpdate.In in, Output.Buildable<Application> response) {
        if (Utils.isAnyNull(in.application)) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD, "application");
        }
        if (Strings.isNullOrEmpty(in.slug)) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD, "slug");
        }
    }

    public void uniqueNameCheck(RequestContext rc, ApplicationUpdate.In in, Output.Buildable<Application> response) {
        // Keeping the application's own slug skips the lookup. Without this check, an update that
        // leaves slug "x" unchanged would find itself and fail as a duplicate.
        if (in.slug.get().equals(in.application.get().getSlug())) {
            return;
        }
        // The lookup goes through ApplicationManager, so a clash with any application in its
        // repositories, whether persisted, enum or file-loaded, fails validation.
        var application = ApplicationManager.get(rc).findOne(rc, FilterOps.EQUAL.queryFilter(Application.FIELDS.slug(), in.slug.get()));
        if (application != null) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.ALREADY_EXIST_WITH, "application", "slug");
        }
    }

    public void doProcess(RequestContext rc, ApplicationUpdate.In in, Output.Buildable<Application> response) {
        // Only persisted applications can be changed. Enum or file-loaded applications get a
        // NOT_SUPPORTED validation code during processing, and nothing is saved.
        var persistable = Utils.castOrNull(in.application.get(), ApplicationPersistable.class);
        if (persistable == null) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.NOT_SUPPORTED, "application");
            return;
        }
        // The update changes the instance in place before saving. If save returns null, the object
        // in memory already holds the new name, slug and base URL.
        persistable.update(in);
        var persisted = PersistenceService.get(rc).save(rc, persistable);
        // The body is set even when the save returned null, and the failure code is then added.
        response.body.set(persisted);
        if (persisted != null) {
            response.addSuccessResponseCode(rc, in);
        } else {
            response.addFailureResponseCode(rc, in);
        }
    }
}
