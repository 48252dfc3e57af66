/*
 * Invoked only from TimePickerView's submit.
 */
package app.picker.listener;

import android.view.View;

import java.util.Date;

/**
 * Part of the small picker replacement (see OnOptionsSelectListener): called when the time picker
 * is confirmed, with the chosen date.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
