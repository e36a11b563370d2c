/*
 * The time passed is the start of the chosen day in the default time zone, so only its date part
 * carries meaning.
 */
package cc.the6.fitness.widget.calendar.listener;

import org.joda.time.DateTime;

/**
 * Told the day a NCalendar shows: once when the listener is set, then on every change of the
 * selected day (setDate, toToday, a tap on a day, a swipe to another month).
 */
public interface OnCalendarChangedListener {
    void onCalendarChanged(DateTime dateTime);
}
