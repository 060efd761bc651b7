/*
 * A day-and-time picker made of five wheels. onCreate inflates the layout, hooks up the cancel and
 * select buttons, and looks up the wheels. onStart runs each time the dialog is shown; it rebuilds
 * the item arrays from the current clock and positions the wheels on now, relying on the wheels
 * onCreate found. Days cover today plus the next 13, hours read 12 then 1 to 11, minutes step by
 * five, and a one-item colon wheel sits between them. On select, onClick turns the wheel positions
 * into a Calendar and posts it on the default EventBus; cancel only dismisses.
 */
package com.drabevia.android.sedanmagicpresto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.TimeSelectedEvent;
import com.drabevia.android.sedanmagicpresto.util.Typefaces;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.wheelview.WheelView;
import com.drabevia.android.sedanmagicpresto.view.wheelview.adapters.ArrayWheelAdapter;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date & time entry.  Broadcasts a {@link TimeSelectedEvent} when the user is
 * done.
 */
public class TimeSelectDialog extends AlertDialog implements View.OnClickListener {

    private static final String TAG = TimeSelectDialog.class.getSimpleName();
    private Context context;

    public TimeSelectDialog(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.time_select_dialog);

        setCancelable(false);

        findViewById(R.id.time_dialog_cancel_button).setOnClickListener(this);
        findViewById(R.id.time_dialog_select_button).setOnClickListener(this);

        dayWheel = (WheelView) findViewById(R.id.day_wheel);
        hourWheel = (WheelView) findViewById(R.id.hour_wheel);
        colonWheel = (WheelView) findViewById(R.id.colon_wheel);
        minuteWheel = (WheelView) findViewById(R.id.minute_wheel);
        amPmWheel = (WheelView) findViewById(R.id.am_pm_wheel);

        dayWheel.setVisibleItems(7);
        hourWheel.setVisibleItems(7);
        colonWheel.setVisibleItems(7);
        minuteWheel.setVisibleItems(7);
        amPmWheel.setVisibleItems(7);
    }

    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView colonWheel;
    private WheelView minuteWheel;
    private WheelView amPmWheel;

    /**
     * These arrays are rebuilt in onStart. onClick reads labels from them at the wheels' current
     * indices, so each array must match the adapter of its wheel.
     */
    private String[] days;
    private String[] hours;
    private String[] minutes;
    private String[] amPm;

    @Override
    protected void onStart() {
        // There are 14 entries: index 0 is "Today", and indices 1 to 13 are the following dates
        // formatted with Utils.dateFormat.
        days = new String[14];
        days[0] = "Today";
        int dayOffset = 0;
        int hourOffset = 0;
        int minuteOffset = 0;
        int amPmOffset = 0;

        Calendar cal = Calendar.getInstance();
        // Calendar.HOUR runs 0 to 11, with noon and midnight as 0, which lines up with hours index
        // 0 showing "12". For example, at 3:47 PM the hour index is 3, the minute index is 47/5 =
        // 9 ("45"), rounding down, and amPmOffset is 1.
        hourOffset = cal.get(Calendar.HOUR);
        minuteOffset = cal.get(Calendar.MINUTE) / 5;
        amPmOffset = cal.get(Calendar.HOUR_OF_DAY) < 12 ? 0 : 1;

        SimpleDateFormat sdf = new SimpleDateFormat(Utils.dateFormat());

        for (int i = 1; i < days.length; i++) {
            // Each pass moves the calendar one more day ahead, so entry i is today plus i days.
            cal.add(Calendar.DATE, 1);

            days[i] = sdf.format(cal.getTime());
        }

        SedanMagicPrestoApplication app = SedanMagicPrestoApplication.getInstance();

        dayWheel.setViewAdapter(new TimeSelectArrayAdapter(app, days, dayOffset));
        dayWheel.setCurrentItem(dayOffset);

        // The array holds "12" at index 0, then "1" to "11", the order a 12-hour clock face uses.
        hours = new String[12];
        hours[0] = "12";

        for (int i = 1; i < hours.length; i++) {
            hours[i] = String.valueOf(i);
        }

        hourWheel.setViewAdapter(new TimeSelectArrayAdapter(app, hours, 0));
        hourWheel.setCurrentItem(hourOffset);

        String[] colon = {context.getString(R.string.colon)};

        colonWheel.setViewAdapter(new TimeSelectArrayAdapter(app, colon, 0));

        minutes = new String[12];
        for (int i = 0; i < minutes.length; i++) {
            // The %02d format pads to two digits, so the items run "00", "05", "10" and so on up
            // to 11*5 = "55".
            minutes[i] = String.format("%02d", i * 5);
        }

        minuteWheel.setViewAdapter(new TimeSelectArrayAdapter(app, minutes, 0));
        minuteWheel.setCurrentItem(minuteOffset);

        amPm = new String[]{"AM", "PM"};

        amPmWheel.setViewAdapter(new TimeSelectArrayAdapter(app, amPm, 0));
        amPmWheel.setCurrentItem(amPmOffset);

        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_dialog_cancel_button: {
                dismiss();
                break;
            }
            case R.id.time_dialog_select_button: {
                String day = days[dayWheel.getCurrentItem()];
                String hour = String.format("%02d", Integer.parseInt(hours[hourWheel.getCurrentItem()]));
                String minute = minutes[minuteWheel.getCurrentItem()];
                String amPM = amPm[amPmWheel.getCurrentItem()];
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(Utils.dateFormat());

                // The day wheel index is a day offset from now; for example, index 2 moves the
                // calendar two days ahead.
                cal.add(Calendar.DATE, dayWheel.getCurrentItem());
                // HOUR_OF_DAY takes the hour wheel's index, and 12 is added for PM. For example,
                // index 3 gives 03 in the morning and 15 with PM.
                cal.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentItem());
                cal.set(Calendar.MINUTE, Integer.parseInt(minute));
                if (amPmWheel.getCurrentItem() == 1) {
                    cal.add(Calendar.HOUR, 12);
                }

                // The event is posted before dismiss, so subscribers get the Calendar while the
                // dialog is still up.
                EventBus.getDefault().post(new TimeSelectedEvent(cal));

                dismiss();
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * Wheel adapter that shows its items in 20sp Roboto Light.
     */
    private class TimeSelectArrayAdapter extends ArrayWheelAdapter<Object> {

        public TimeSelectArrayAdapter(Context context, Object[] items, int itemsToShow) {
            super(context, items);
        }

        @Override
        protected void configureTextView(TextView view) {
            // The superclass styling runs first, so the size and typeface set here override it.
            super.configureTextView(view);
            view.setTextSize(20.0f);
            view.setTypeface(Typefaces.get(view.getContext(), "fonts/roboto/Roboto-Light.ttf"));
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

    }
}
