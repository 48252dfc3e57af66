/*
 * Setters only store a value; build hands everything to TimePickerView, where a null range means
 * ±100 years with no clamp.
 */
package app.picker.builder;

import android.content.Context;

import app.picker.listener.OnTimeSelectListener;
import app.picker.view.TimePickerView;

import java.util.Calendar;

/**
 * Part of the small picker replacement for the Android-PickerView library: configures and builds
 * a TimePickerView. The type array turns on the year, month, day, hour, minute and second columns
 * in that order (all on by default).
 */
public class TimePickerBuilder {
    private final Context context;
    private final OnTimeSelectListener listener;
    private boolean[] type = {true, true, true, true, true, true};
    private int cancelColor = 0xFF057DFF;
    private int submitColor = 0xFF057DFF;
    private String submitText;
    private Calendar startDate;
    private Calendar endDate;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    public TimePickerBuilder setSubmitText(String text) {
        submitText = text;
        return this;
    }

    public TimePickerBuilder setDateRange(Calendar start, Calendar end) {
        startDate = start;
        endDate = end;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, type, startDate, endDate, cancelColor, submitColor, submitText);
    }
}
