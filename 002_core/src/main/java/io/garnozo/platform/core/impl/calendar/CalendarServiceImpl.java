/*
 * Wraps the JVM clock, offering the current time both as epoch milliseconds and as a Date.
 */
package io.garnozo.platform.core.impl.calendar;

import io.garnozo.platform.core.calendar.CalendarService;
import io.garnozo.platform.core.service.ServiceBinding;

import java.util.Date;

@ServiceBinding(service = "default", value = CalendarService.class)
public class CalendarServiceImpl implements CalendarService {
    @Override
    public long getSystemCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public Date now() {
        return new Date();
    }
}
