/*
 * A static date helper that compares two millisecond times as calendar days in the default time
 * zone.
 */
package net.cyvolor.iam.util.date;

import java.util.Calendar;

public final class DateUtils {

  private DateUtils() {}

  /**
   * Whether both times fall on the same calendar day in the local time zone.
   */
  public static boolean isSameDay(final long first, final long second) {
    final Calendar firstDay = Calendar.getInstance();
    firstDay.setTimeInMillis(first);
    final Calendar secondDay = Calendar.getInstance();
    secondDay.setTimeInMillis(second);
    // The year must match as well, or day 10 of two different years would count as the same day.
    return firstDay.get(Calendar.YEAR) == secondDay.get(Calendar.YEAR)
      && firstDay.get(Calendar.DAY_OF_YEAR) == secondDay.get(Calendar.DAY_OF_YEAR);
  }
}
