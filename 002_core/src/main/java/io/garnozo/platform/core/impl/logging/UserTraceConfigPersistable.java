/*
 * Stores one user's trace configuration as a versioned map record with two columns, the user id
 * and an expiry kept as a formatted date string. The handler builds a record from a User and sets
 * the expiry from the calendar service's clock; getExpiresAt parses that string back into a Date.
 */
package io.garnozo.platform.core.impl.logging;

import io.garnozo.platform.core.calendar.CalendarService;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.logging.UserTraceConfig;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.util.Dates;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

import java.util.Date;
import java.util.Map;

/**
 * @see VersionedMapPersistable
 */
@PersistableBinding(name = "user_trace_config", typeName = "io.garnozo.platform.core.impl.logging.UserTraceConfigPersistable")
public class UserTraceConfigPersistable extends VersionedMapPersistable implements UserTraceConfig {

   private enum Columns implements VersionedMapPersistable.Column {
      /** @see #getUserId() */
      userId,
      /** @see #getExpiresAt() */
      expiresAt,
   }

   UserTraceConfigPersistable(User user) {
      put(Columns.userId, user.getId());
   }

   public UserTraceConfigPersistable(String id, int version, Map<String, Object> initialData) {
      super(id, version, initialData);
   }

   @Override
   public String getUserId() {
      return (String) get(Columns.userId);
   }

   @Override
   public Date getExpiresAt() {
      // Turns the stored value into a string and parses it with the same date format that
      // setExpiresInMinutes writes.
      return Optional2.ofNullSafe(get(Columns.expiresAt))
         .map(d -> Dates.TO_STRING_DTZ1.rightToLeft(Strings.valueOrNull(d)))
         .get();
   }

   void setExpiresInMinutes(RequestContext rc, int expiresInMinutes) {
      // The long literal keeps the product out of int range, so 30 minutes adds 30 * 1000 * 60 =
      // 1,800,000 ms to the current time.
      Date date = new Date(CalendarService.get(rc).getSystemCurrentTimeMillis() + (expiresInMinutes * 1000L * 60));
      put(Columns.expiresAt, Dates.TO_STRING_DTZ1.leftToRight(date));
   }
}
