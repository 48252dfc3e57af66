/*
 * Invoked only from OptionsPickerView's submit button.
 */
package app.picker.listener;

import android.view.View;

/**
 * Part of the small options/time picker that stands in for the Android-PickerView library (not
 * served here): called when the options picker is confirmed, with the index chosen in each column.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
