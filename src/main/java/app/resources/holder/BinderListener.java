/*
 * ViewBinder hands over the row's root view through the package-private setter when the listener
 * is attached; bindViewHolder does nothing unless overridden.
 */
package app.resources.holder;

import android.view.View;

/**
 * Called by ViewBinder after the presenters, with the data of every bind (footer states and other
 * data without presenters included).
 */
public abstract class BinderListener {
    private View itemView;

    void setItemView(View itemView) {
        this.itemView = itemView;
    }

    protected void bindViewHolder(Object data) {
    }

    public View getItemView() {
        return itemView;
    }
}
