/*
 * build passes a null submit text, so the submit button always shows the default label.
 */
package app.picker.builder;

import android.content.Context;

import app.picker.listener.OnOptionsSelectListener;
import app.picker.view.OptionsPickerView;

/**
 * Part of the small picker replacement for the Android-PickerView library: configures and builds
 * an OptionsPickerView.
 */
public class OptionsPickerBuilder {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private int cancelColor = 0xFF057DFF;
    private int submitColor = 0xFF057DFF;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    public OptionsPickerView build() {
        return new OptionsPickerView(context, listener, cancelColor, submitColor, null);
    }
}
