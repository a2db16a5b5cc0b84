/*
 * Relays each CalendarView day selection to an optional delegate listener first, then always
 * notifies a DateChangeCallback that receives no date values.
 */
package app.compat;

import android.widget.CalendarView;

class DateChangeForwarder implements CalendarView.OnDateChangeListener {
    DateChangeCallback dayListener;
    CalendarView.OnDateChangeListener delegateListener;

    @Override
    public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
        if (delegateListener != null) {
            delegateListener.onSelectedDayChange(calendarView, year, month, dayOfMonth);
        }
        dayListener.onChange();
    }
}
