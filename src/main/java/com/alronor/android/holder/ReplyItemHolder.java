/*
 * Holds a reply row's avatar, name and content container, filled by ReplyItemHolder_ViewBinding.
 */
package com.alronor.android.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ReplyItemHolder {
    public ImageView avatar;

    public TextView name;

    public LinearLayout contentContainer;
}
