/*
 * Reports system time shifted by an accumulated signed offset, letting tests move the
 * CalendarService clock forward or back.
 */
package io.garnozo.platform.test.calendar;

import io.garnozo.platform.core.calendar.CalendarService;

import java.util.Date;

public class TimeTravelCalendarServiceImpl implements CalendarService {

    private long travelMillis;

    public long getSystemCurrentTimeMillis() {
        return System.currentTimeMillis() + travelMillis;
    }

    public Date now() {
        return new Date(getSystemCurrentTimeMillis());
    }

    public void travelMillis(long millisToTravel) {
        // Calls add up: 1000 then -400 leaves a 600 ms shift.
        this.travelMillis += millisToTravel;
    }

    public void resetTravelMillis() {
        this.travelMillis = 0;
    }

}
