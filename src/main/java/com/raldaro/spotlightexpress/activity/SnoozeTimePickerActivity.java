/*
 * Shows a day picker covering every day of the current year and a 12-hour time picker, and on Done
 * returns result 130 with the chosen day and time as "customTime". The day picker keeps the day of
 * year as its value but displays labels dated relative to today, and both pickers snap back toward
 * the present when the user moves to an earlier value. Text colors are set to white by reaching
 * into the pickers' private paint field and the platform's internal child ids, with failures
 * printed and ignored.
 */
package com.raldaro.spotlightexpress.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.util.DateUtil;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

/**
 * the class for the Snooze Time Picker class
 */
public class SnoozeTimePickerActivity extends Activity implements View.OnClickListener {

    private NumberPicker dayPicker;
    private TimePicker timePicker;

    /**
     * Add calendar field to a given date
     *
     * @param originalTimestamp
     * @return new calendar instance
     */
    private Calendar addCalendarField(long originalTimestamp, int value, int field) {
        // Works on a fresh Calendar so the base timestamp is untouched; a negative value moves
        // backwards.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(originalTimestamp);
        calendar.add(field, value);
        return calendar;
    }

    /**
     * Get the selected snooze time as "day month hour:minute"
     */
    private String formatSelectedTime() {
        int day = dayPicker.getValue();
        Calendar sel = Calendar.getInstance();
        // The picker value is a day of year in the current year, so the date is rebuilt from it;
        // the clock fields of sel are not used.
        sel.set(Calendar.DAY_OF_YEAR, day);
        String selectedDate = String.format(Locale.getDefault(), "%td %tb", sel, sel);
        // Hour and minute are printed without padding, so day 64 of a non-leap year at 9:07 gives
        // "05 Mar 9:7" in an English locale.
        return selectedDate +
                String.format(Locale.getDefault(), " %d:%d", timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute());
    }

    /**
     * Populate the valid days in a year to the specified NumberPicker
     */
    private void populateDays() {
        timePicker.setIs24HourView(false);
        Calendar today = Calendar.getInstance();
        int currentDayOfYear = today.get(Calendar.DAY_OF_YEAR);
        int maxDaysOfYear = today.getActualMaximum(Calendar.DAY_OF_YEAR);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(maxDaysOfYear);
        long todayTimestamp = today.getTimeInMillis();
        String[] dispVals = new String[maxDaysOfYear];
        // Entry i is for day of year i + 1; days other than today get their offset from today
        // added, so with today as day 100, day 101 is labelled with tomorrow's date.
        for (int i = 0; i < dispVals.length; i++) {
            int dayOfYear = i + 1;
            if (dayOfYear == currentDayOfYear) {
                dispVals[i] = getString(R.string.act_today_timpicker_value);
            } else {
                Calendar calendar = addCalendarField(todayTimestamp, dayOfYear - currentDayOfYear, Calendar.DAY_OF_MONTH);
                // Labels read month, day of month and short weekday name.
                dispVals[i] = String.format(Locale.getDefault(), "%tb %td %ta", calendar, calendar, calendar);
            }
        }
        // The value is set to today before the labels are applied; setDisplayedValues needs an
        // array covering min to max, which dispVals does with one entry per day.
        dayPicker.setValue(today.get(Calendar.DAY_OF_YEAR));
        dayPicker.setDisplayedValues(dispVals);
    }

    /**
     * set color of text picker
     *
     * @param np
     */
    private void setPickerTextColor(NumberPicker np, int color) {
        final int count = np.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = np.getChildAt(i);
            // Only the EditText child holds the shown number; the wheel's other values are drawn
            // with the private mSelectorWheelPaint, reached by reflection.
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = np.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(np)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    np.invalidate();
                } catch (Exception e) {
                    // A missing field or access failure is printed and skipped, so the picker
                    // keeps working with its own colors.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * set text color to the specified time picker
     *
     * @param tp    The time picker
     * @param color the color
     */
    private void setTimePickerTextColor(TimePicker tp, int color) {
        int hours;
        int minutes;
        int amPm;

        Resources systemResources = Resources.getSystem();
        // Looks up the platform's internal ids for the time picker's hour, minute and AM/PM wheels
        // by name.
        hours = systemResources.getIdentifier("hour", "id", "android");
        minutes = systemResources.getIdentifier("minute", "id", "android");
        amPm = systemResources.getIdentifier("amPm", "id", "android");

        NumberPicker hoursNumberPicker = (NumberPicker) tp.findViewById(hours);
        NumberPicker minutesNumberPicker = (NumberPicker) tp.findViewById(minutes);
        NumberPicker amPmNumberPicker = (NumberPicker) tp.findViewById(amPm);

        this.setPickerTextColor(hoursNumberPicker, color);
        this.setPickerTextColor(minutesNumberPicker, color);
        this.setPickerTextColor(amPmNumberPicker, color);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                this.finish();
                break;
            case R.id.done:
                Intent intent = new Intent();
                intent.putExtra("customTime", formatSelectedTime());
                setResult(130, intent);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timepicker);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        dayPicker = (NumberPicker) findViewById(R.id.numpick);

        this.setPickerTextColor(dayPicker, Color.parseColor("#FFFFFF"));
        this.setTimePickerTextColor(timePicker, Color.parseColor("#FFFFFF"));

        // Captured once at creation; both listeners snap back to this moment, not the current
        // time.
        final Calendar today = Calendar.getInstance();

        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Moving to a lower day resets the picker to today; a wrap from the last day to
                // day 1 also counts as lower.
                if (oldVal > newVal) {
                    dayPicker.setValue(today.get(Calendar.DAY_OF_YEAR));
                }
            }
        });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minutes) {
                String now = DateUtil.formatDate(System.currentTimeMillis(), "dd MMM HH:mm");
                long dur =
                        DateUtil.getTimeDifference(formatSelectedTime(), now, "dd MMM HH:mm");
                // A selected time earlier than now is reset to the hour and minute captured at
                // creation.
                if (dur < 0) {
                    timePicker.setCurrentHour(today.get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(today.get(Calendar.MINUTE));
                }
            }
        });
        // Also switches the time picker to 12-hour mode before filling the day labels.
        populateDays();
    }
}
