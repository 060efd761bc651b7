package com.drabevia.android.sedanmagicpresto.event;

import java.util.Calendar;

/**
 * Posted by TimeSelectDialog with the pickup time the user chose.
 */
public class TimeSelectedEvent {

    private Calendar calendar;

    public TimeSelectedEvent(Calendar calendar) {
        this.calendar = calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
