/*
 * Ends the caller's session and redirects. Unless asked only to validate, the handler logs the
 * request out and clears the auth token cookie. It then always returns a body whose redirect
 * target is the requested return path when that is a local path, and otherwise the login URL from
 * the authentication service.
 */
package io.garnozo.platform.common.authentication;

import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;
import io.garnozo.platform.web.httpserver.RedirectResponse;
import io.garnozo.platform.web.util.WebUtils;

/**
 * Logout Handler.
 */
public interface Logout {

  interface In extends Input<Logout.Out> {

    String getReturnTo();

    InputType<Logout.In> TYPE = InputType.of(Logout.In.class);

    @Override
    default InputType<? extends Input> getInputType() {
      return TYPE;
    }

    class Buildable extends AbstractBuildable implements Logout.In {

      public final StringParam returnTo = new StringParam(this);

      @Override
      public String getReturnTo() {
        return returnTo.get();
      }
    }
  }

  interface Out {}

  @HandlerBinding(Logout.In.class)
  class Handler implements InputHandler<Logout.In, Logout.Out> {

    @Override
    public Output<Out> process(RequestContext rc, In in, boolean validateOnly) {
      // With validateOnly set nothing is changed, but the same redirect body is still built and
      // returned.
      if (!validateOnly) {
        AuthenticationService.get(rc).logout(rc);
        WebUtils.clearCookie(rc, "io.garnozo.platform.authentication.token");
      }
      Output.Buildable<Logout.Out> response = new Output.Buildable<>();
      response.body.set(new Rs(in.getReturnTo()));
      return response;
    }

    private static class Rs implements Logout.Out, RedirectResponse {

      private final String redirectUrl;

      private Rs(String redirectUrl) {
        this.redirectUrl = redirectUrl;
      }

      @Override public String getRedirectUrl(RequestContext rc) {
        String target = isLocalPath(redirectUrl) ? redirectUrl : null;
        return Utils.orElseGet(target, () -> AuthenticationService.get(rc).getLoginUrl(rc, null));
      }

      private static boolean isLocalPath(String url) {
        // Accepts only values that start with a single slash not followed by another slash or a
        // backslash, which rules out absolute and protocol-relative URLs.
        if (url == null || !url.startsWith("/") || url.startsWith("//") || url.startsWith("/\\")) {
          return false;
        }
        // Any control character below 0x20, or DEL (0x7f), rejects the whole value.
        for (char c : url.toCharArray()) {
          if (c < 0x20 || c == 0x7f) {
            return false;
          }
        }
        return true;
      }

    }
  }

}
