/*
 * A text view whose setFullString passes the whole text straight to setText. It keeps the three
 * standard constructors, for creation in code and for layout inflation.
 */
package com.alronor.android.view.text;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text of a feed or comment; shows the full text it is given.
 */
public class CollapsibleTextView extends AppCompatTextView {

    public CollapsibleTextView(Context context) {
        super(context);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFullString(CharSequence fullString) {
        setText(fullString);
    }
}
