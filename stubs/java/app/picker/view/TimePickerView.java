/*
 * Each change copies the wheels into date, then showDate clamps it to the range and resets every
 * wheel's bounds from it, so the day wheel's maximum follows the month and year. readWheels sets
 * day 1 first so that a month change cannot overflow: 31 January moved to February becomes 28 or
 * 29 February, not a day in March. Submit reads the wheels and clamps once more before reporting.
 */
package app.picker.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import app.picker.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Part of the small picker replacement for the Android-PickerView library: a column for each of
 * year, month, day, hour, minute and second that the type array turns on. The day column follows
 * the chosen month; the date (shown and submitted) is kept within the range. Fields without a
 * column keep the value set by setDate (the current time by default).
 */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final Calendar start;
    private final Calendar end;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Calendar date = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar start, Calendar end,
                          int cancelColor, int submitColor, String submitText) {
        super(context, cancelColor, submitColor, submitText);
        this.listener = listener;
        this.start = start;
        this.end = end;
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels();
                showDate();
            }
        };
        for (int i = 0; i < FIELDS.length; i++) {
            if (type == null || (i < type.length && type[i])) {
                NumberPicker wheel = new NumberPicker(context);
                wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                wheel.setOnValueChangedListener(changeListener);
                columns.addView(wheel, columnParams());
                wheels[i] = wheel;
            }
        }
        showDate();
    }

    public void setDate(Calendar calendar) {
        date.setTimeInMillis(calendar.getTimeInMillis());
        showDate();
    }

    @Override
    protected void onSubmit(View v) {
        readWheels();
        clampToRange();
        if (listener != null) {
            listener.onTimeSelect(date.getTime(), v);
        }
    }

    /** Copies the columns into the date; a day past the end of the month becomes its last day. */
    private void readWheels() {
        int day = date.get(Calendar.DAY_OF_MONTH);
        date.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] == null) {
                continue;
            }
            int value = wheels[i].getValue();
            if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                day = value;
            } else {
                date.set(FIELDS[i], FIELDS[i] == Calendar.MONTH ? value - 1 : value);
            }
        }
        date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    private void clampToRange() {
        if (start != null && date.before(start)) {
            date.setTimeInMillis(start.getTimeInMillis());
        }
        if (end != null && date.after(end)) {
            date.setTimeInMillis(end.getTimeInMillis());
        }
    }

    private void showDate() {
        clampToRange();
        int minYear = start != null ? start.get(Calendar.YEAR) : date.get(Calendar.YEAR) - 100;
        int maxYear = end != null ? end.get(Calendar.YEAR) : date.get(Calendar.YEAR) + 100;
        setWheel(0, minYear, maxYear, date.get(Calendar.YEAR));
        setWheel(1, 1, 12, date.get(Calendar.MONTH) + 1);
        setWheel(2, 1, date.getActualMaximum(Calendar.DAY_OF_MONTH), date.get(Calendar.DAY_OF_MONTH));
        setWheel(3, 0, 23, date.get(Calendar.HOUR_OF_DAY));
        setWheel(4, 0, 59, date.get(Calendar.MINUTE));
        setWheel(5, 0, 59, date.get(Calendar.SECOND));
    }

    private void setWheel(int index, int min, int max, int value) {
        NumberPicker wheel = wheels[index];
        if (wheel == null) {
            return;
        }
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
    }
}
