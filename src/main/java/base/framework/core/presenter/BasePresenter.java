/*
 * Stores the view, the row root and the model on every attach() before calling bind(), so
 * subclasses can read them through the getters inside bind(). The fields are overwritten on each
 * attach and never cleared.
 */
package base.framework.core.presenter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alronor.base.model.Model;

/**
 * Binds one view of a list row to the row's model. ViewBinder calls attach() on every bind and
 * onDetach() when the row is recycled; subclasses override bind(Model) and onDetach().
 */
public class BasePresenter {
    private View view;
    private View itemView;
    private Model model;

    public void attach(View view, View itemView, Model model) {
        this.view = view;
        this.itemView = itemView;
        this.model = model;
        bind(model);
    }

    protected void bind(Model model) {
    }

    public void onDetach() {
    }

    public View getView() {
        return view;
    }

    public View getItemView() {
        return itemView;
    }

    public Context getContext() {
        // Null before the first attach.
        return view != null ? view.getContext() : null;
    }

    /**
     * Plain casts, which throw ClassCastException when the registered view is of another type.
     */
    public TextView getTextView() {
        return (TextView) view;
    }

    public ImageView getImageView() {
        return (ImageView) view;
    }

    public Model getModel() {
        return model;
    }
}
