/*
 * The default TracingService binding, which decorates the tracer's currently active OpenTracing
 * span rather than starting one. handleRequest names it "web.request" and tags kind, service,
 * resource, URL and method; handleException marks an error with message, type and stack;
 * handleResponse tags the status, adds error details when flagged and finishes the span, so it
 * belongs last. Every method expects GlobalTracer to have an active span.
 */
package io.garnozo.platform.core.impl.tracing;

import io.opentracing.Span;
import io.opentracing.tag.Tags;
import io.opentracing.util.GlobalTracer;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.tracing.InboundHttpRequestContext;
import io.garnozo.platform.core.tracing.OutboundHttpResponseContext;
import io.garnozo.platform.core.tracing.TracingService;

import java.util.Arrays;

@ServiceBinding(service = "default", value = TracingService.class)
public class TracingServiceImpl implements TracingService {

  @Override
  public void handleRequest(InboundHttpRequestContext context) {
    final Span activeSpan = GlobalTracer.get().activeSpan();
    // resource.name joins method and path, for example "GET /orders"; service.name comes from the
    // dd.service.name property.
    activeSpan.setOperationName("web.request")
        .setTag(Tags.SPAN_KIND, "server")
        .setTag("service.name", RynsConfiguration.get().getProperty("dd.service.name"))
        .setTag("resource.name", String.format("%s %s", context.getRequestMethod(), context.getRequestPath()))
        .setTag(Tags.HTTP_URL, context.getRequestURI())
        .setTag(Tags.HTTP_METHOD, context.getRequestMethod());
  }

  @Override
  public void handleResponse(OutboundHttpResponseContext context) {
    final Span activeSpan = GlobalTracer.get().activeSpan();
    activeSpan.setTag(Tags.HTTP_STATUS, context.getResponseCode());

    if (context.isError()) {
      activeSpan.setTag(Tags.ERROR, true);
      activeSpan.setTag("error.message", context.getErrorMessage());
    }

    // Finishing here closes the span that handleRequest and handleException tagged.
    activeSpan.finish();
  }

  @Override
  public void handleException(Throwable t) {
    final Span activeSpan = GlobalTracer.get().activeSpan();
    activeSpan.setTag(Tags.ERROR, true);
    activeSpan.setTag("error.message", t.getMessage());
    activeSpan.setTag("error.type", t.getClass().getName());
    // The frames become one string such as "[A.run(A.java:10), B.main(B.java:3)]".
    activeSpan.setTag("error.stack", Arrays.toString(t.getStackTrace()));
  }
}
