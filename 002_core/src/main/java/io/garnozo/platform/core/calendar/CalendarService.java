/*
 * Exposes the clock as a service found through a request context, so callers read the time from
 * whichever implementation is bound under BINDING.
 */
package io.garnozo.platform.core.calendar;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Service for system clock related processes. */
public interface CalendarService extends Service {
  public static final ServiceType<CalendarService> BINDING = ServiceType.of(CalendarService.class);

  /** Shorthand for accessing this service from a request context. */
  public static CalendarService get(RequestContext rc) {
    return Services.get(rc, BINDING);
  }

  /**
   * Static shorthand that does the service lookup and the millisecond read in one call, for
   * callers that only hold a request context.
   */
  public static long systemCurrentTimeMillis(RequestContext rc) {
    return get(rc).getSystemCurrentTimeMillis();
  }

  public long getSystemCurrentTimeMillis();

  /**
   * Derives minutes from the millisecond reading by truncation, so 119,999 ms gives 1 minute, not
   * 2.
   */
  public default long getSystemCurrentTimeMinutes() {
    return TimeUnit.MILLISECONDS.toMinutes(getSystemCurrentTimeMillis());
  }

  public Date now();
}
