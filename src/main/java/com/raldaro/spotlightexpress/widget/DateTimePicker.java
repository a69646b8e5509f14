/*
 * A picker for a moment within the past week. A day wheel shows the six previous days and "Today",
 * and hour and minute wheels sit beside it. calendar holds the chosen date, and hourOfDay and
 * minuteOfHour hold the time. The day listener shifts calendar by the wheel's change, and the time
 * listeners copy the wheel values. Every change then runs updateTime, which resets hour and minute
 * to the current clock when the chosen moment lies in the future. getValusMS combines the three
 * into epoch milliseconds, and setDateTime loads a recent timestamp into all of them.
 */
package com.raldaro.spotlightexpress.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.raldaro.spotlightexpress.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimePicker extends FrameLayout {
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    /**
     * Indexes 0 to 6 hold the labels oldest first, and index 6 is "Today", which matches the
     * wheel's 0 to 6 range.
     */
    private String[] dayLabels = new String[7];

    private Calendar calendar = Calendar.getInstance();
    /**
     * Field initializers run before the constructor body, so the starting hour and minute come
     * from the moment the view is created.
     */
    private int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
    private int minuteOfHour = calendar.get(Calendar.MINUTE);

    private NumberPicker.OnValueChangeListener dayChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Moves the date by the wheel's change, for example from Today (6) to 5 goes back one
            // day. The time of day in calendar is left alone.
            calendar.add(Calendar.DATE, newVal - oldVal);
            updateTime();
        }
    };

    private NumberPicker.OnValueChangeListener hourChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // The hour is read from the wheel rather than from newVal, and both hold the same
            // value here.
            hourOfDay = hourPicker.getValue();
            updateTime();
        }
    };

    private NumberPicker.OnValueChangeListener minuteChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            minuteOfHour = minutePicker.getValue();
            updateTime();
        }
    };

    private void updateTime() {
        long now = System.currentTimeMillis();

        Calendar currentSelectedTime = Calendar.getInstance();
        currentSelectedTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), hourOfDay, minuteOfHour, 0);

        // If the selection lies in the future, both wheels jump to the current time. For example,
        // with today chosen at 10:15, picking hour 11 gives 11:15, so both reset to 10:15.
        if (currentSelectedTime.getTimeInMillis() > now) {
            Date DateTime = new Date();
            hourOfDay = DateTime.getHours();
            minuteOfHour = DateTime.getMinutes();

            hourPicker.setValue(hourOfDay);
            minutePicker.setValue(minuteOfHour);
        }
    }

    public DateTimePicker(Context context) {
        super(context);

        inflate(context, R.layout.layout_datetime_picker, this);

        dayPicker = (QNumberPicker) findViewById(R.id.dayPicker);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(6);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus, so
        // values change only by scrolling.
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setOnValueChangedListener(dayChangeListener);

        hourPicker = (QNumberPicker) findViewById(R.id.hourPicker);
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setValue(hourOfDay);
        hourPicker.setOnValueChangedListener(hourChangeListener);

        minutePicker = (QNumberPicker) findViewById(R.id.minutePicker);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setValue(minuteOfHour);
        minutePicker.setOnValueChangedListener(minuteChangeListener);

        // Runs after the listeners are attached. NumberPicker.setValue does not call the change
        // listener, so selecting "Today" does not move calendar.
        populateDayPicker();
    }

    private void populateDayPicker() {
        // Starts seven days back and adds one day before each label, so i = 0 is six days ago and
        // i = 5 is yesterday.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(calendar.getTimeInMillis());
        cal1.add(Calendar.DAY_OF_YEAR, -7);
        String str;
        dayPicker.setDisplayedValues(null);

        // The "EE MMM dd" pattern gives the abbreviated weekday, the abbreviated month and a
        // two-digit day.
        for (int i = 0; i < 7; i++) {
            cal1.add(Calendar.DAY_OF_YEAR, 1);
            if (i != 6) {
                str = (String) DateFormat.format("EE MMM dd", cal1);
                dayLabels[i] = str;
            } else if (i == 6) {
                str = "Today";
                dayLabels[i] = str;
            }
        }

        dayPicker.setDisplayedValues(dayLabels);
        dayPicker.setValue(6);
        dayPicker.invalidate();
    }

    public long getValusMS() {
        // set does not touch MILLISECOND, so the result keeps the milliseconds of the moment of
        // the call.
        Calendar currentSelectedTime = Calendar.getInstance();
        currentSelectedTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), hourOfDay, minuteOfHour, 0);
        return currentSelectedTime.getTimeInMillis();
    }

    public void setDateTime(long sinceEpochMS) {
        // Only timestamps of the last seven calendar days, or in the future, are applied. Older
        // ones leave the picker unchanged.
        long now = System.currentTimeMillis();
        TimeZone zone = TimeZone.getDefault();
        // Counts calendar days in the local zone, as the day labels do. For example, yesterday
        // 23:00 gives 1 at 10:00 today, which selects value 5.
        long days = (now + zone.getOffset(now)) / (24 * 60 * 60 * 1000)
                - (sinceEpochMS + zone.getOffset(sinceEpochMS)) / (24 * 60 * 60 * 1000);

        if (days < 7) {
            // Wheel value is 6 minus the day count, for example 0 days gives 6 (Today) and 3 days
            // gives 3.
            dayPicker.setValue(6 - (int) days);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(sinceEpochMS);

            calendar.set(cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DATE));
            calendar.set(Calendar.MONTH, cal.get(Calendar.MONTH));

            // The wheels are set directly, so the listeners and updateTime's future check do not
            // run here.
            hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            minuteOfHour = cal.get(Calendar.MINUTE);

            hourPicker.setValue(hourOfDay);
            minutePicker.setValue(minuteOfHour);
        }
    }
}
