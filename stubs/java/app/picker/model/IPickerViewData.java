/*
 * Checked by OptionsPickerView's fill.
 */
package app.picker.model;

/**
 * Part of the small picker replacement: an item that gives its own text for an options column.
 * Items that don't implement it show their toString().
 */
public interface IPickerViewData {
    String getPickerViewText();
}
