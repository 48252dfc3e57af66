/*
 * setPicker stores the three levels and fills the first wheel. fillSecond and fillThird then use
 * the current values of the first and second wheels to pick each dependent list, and the value
 * listeners rerun them with index 0. fill clears the displayed values before resizing the range,
 * then clamps the selection, so an index past a list's end lands on its last item: 7 in a
 * five-item list gives 4.
 */
package app.picker.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import app.picker.listener.OnOptionsSelectListener;
import app.picker.model.IPickerViewData;

import java.util.List;

/**
 * Part of the small picker replacement for the Android-PickerView library: up to three linked
 * columns. The second column lists options2.get(first), the third options3.get(first).get(second);
 * changing a column resets the ones after it to their first item. A column with no lists is hidden;
 * an empty list shows one blank row. Submit reports the three indexes.
 */
public class OptionsPickerView extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private final NumberPicker wheel3;
    private List<?> options1;
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int cancelColor, int submitColor, String submitText) {
        super(context, cancelColor, submitColor, submitText);
        this.listener = listener;
        wheel1 = newWheel();
        wheel2 = newWheel();
        wheel3 = newWheel();
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecond(0);
                fillThird(0);
            }
        });
        wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillThird(0);
            }
        });
    }

    private NumberPicker newWheel() {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        columns.addView(wheel, columnParams());
        return wheel;
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        options1 = options1Items;
        options2 = options2Items;
        options3 = options3Items;
        fill(wheel1, options1, 0);
        wheel2.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        fillSecond(0);
        fillThird(0);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wheel1.setValue(clamp(option1, wheel1));
        fillSecond(option2);
        fillThird(option3);
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null) {
            listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), wheel3.getValue(), v);
        }
    }

    private void fillSecond(int selected) {
        int first = wheel1.getValue();
        List<?> items = options2 != null && first < options2.size() ? options2.get(first) : null;
        fill(wheel2, items, selected);
    }

    private void fillThird(int selected) {
        int first = wheel1.getValue();
        int second = wheel2.getValue();
        List<?> items = null;
        if (options3 != null && first < options3.size()) {
            List<? extends List<?>> level = options3.get(first);
            if (level != null && second < level.size()) {
                items = level.get(second);
            }
        }
        fill(wheel3, items, selected);
    }

    private static void fill(NumberPicker wheel, List<?> items, int selected) {
        int count = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                    : String.valueOf(item);
        }
        // The displayed values must never be shorter than the range, so the range shrinks first.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(clamp(selected, wheel));
    }

    private static int clamp(int value, NumberPicker wheel) {
        return Math.max(wheel.getMinValue(), Math.min(value, wheel.getMaxValue()));
    }
}
