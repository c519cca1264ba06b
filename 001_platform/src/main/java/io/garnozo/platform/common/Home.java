/*
 * Defines the home-page input type and its handler: a Home.In request is bound to Handler, which
 * replies with a greeting built from the slug of the application resolved for the request and then
 * marks the output successful.
 */
package io.garnozo.platform.common;

import io.garnozo.platform.core.application.ApplicationManager;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.request.RequestContext;

/**
 * IOHandler for Home Page of the application.
 */
public interface Home {

  class In extends AbstractBuildable implements Input<String> {

    public static final InputType<Home.In> REQUEST_TYPE = InputType.of(Home.In.class);

    @Override public InputType<Home.In> getInputType() {
      return REQUEST_TYPE;
    }

  }

  @HandlerBinding(Home.In.class)
  class Handler implements SimpleHandler<Home.In, String> {

    @Override
    public void doProcess(RequestContext rc, Home.In in, Output.Buildable<String> out) {
      // The body is set before the success code is added; for an application whose slug is "shop"
      // the body reads "Welcome to shop".
      out.body.set("Welcome to " + ApplicationManager.currentApplication(rc).getSlug());
      out.addSuccessResponseCode(rc, in);
    }

  }

}
