/*
 * Answers ApplicationGet requests by id or by filter. Validation rejects a request that gives
 * both. Processing returns a one-element list for an id, or the manager's getAll result for the
 * filter, and adds a success code.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.application.ApplicationManager;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.provisioning.ApplicationGet;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.Collections;

@HandlerBinding(service = "default",
    value = ApplicationGet.In.class)
public class ApplicationGetHandler implements SimpleHandler<ApplicationGet.In, Collection<Application>> {

  @Override
  public void doValidate(RequestContext rc, ApplicationGet.In in, Output.Buildable<Collection<Application>> response) {
    // An empty id string counts as absent, so an empty id sent with a filter passes validation.
    if (in.getFilter() != null && !Strings.isNullOrEmpty(in.getId())) {
      response.addValidationResponseCode(rc, in, ValidationTypes.Enum.REQUIRED_ONLY_ONE_FIELD, "id or filter");
    }
  }

  @Override
  public void doProcess(RequestContext rc, ApplicationGet.In in, Output.Buildable<Collection<Application>> out) {
    ApplicationManager manager = ApplicationManager.get(rc);
    Collection<Application> applications;
    // When neither an id nor a filter is given, this falls through to getAll with a null filter.
    if (!Utils.isNullOrEmpty(in.getId())) {
      Application app = manager.getResource(rc, in.getId());
      // singletonList is immutable and holds whatever getResource returned.
      applications = Collections.singletonList(app);
    } else {
      applications = manager.getAll(rc, in.getFilter());
    }
    out.body.set(applications);
    out.addSuccessResponseCode(rc, in);
  }
}
