/*
 * Two parallel lists pair each presenter with a view id in registration order. bind(Object) walks
 * them, looks each view up under the root and attaches the presenter, then calls the listener.
 * unbind() detaches every presenter that has been attached.
 */
package app.resources.holder;

import android.view.View;

import com.alronor.base.model.Model;

import java.util.ArrayList;
import java.util.List;

import base.framework.core.presenter.BasePresenter;

/**
 * The binding of one list row: presenters registered on view ids of the root (or on the root
 * itself) get the row's model on every bind, and the binder listener gets the data.
 */
public class ViewBinder {
    public final View rootView;
    /**
     * viewIds and presenters always have the same length; index i of one belongs to index i of the
     * other.
     */
    private final List<Integer> viewIds = new ArrayList<>();
    private final List<BasePresenter> presenters = new ArrayList<>();
    private BinderListener binderListener;

    public ViewBinder(View rootView) {
        this.rootView = rootView;
    }

    public void bind(int viewId, BasePresenter presenter) {
        viewIds.add(viewId);
        presenters.add(presenter);
    }

    public void bindItem(BasePresenter presenter) {
        // View.NO_ID marks the root itself as this presenter's view.
        viewIds.add(View.NO_ID);
        presenters.add(presenter);
    }

    public void setBinderListener(BinderListener binderListener) {
        this.binderListener = binderListener;
        // The root is passed to the listener at once, so the listener must not be null.
        binderListener.setItemView(rootView);
    }

    public void bind(Object data) {
        // Presenters run only for Model data; any other data, such as a footer state, reaches the
        // listener alone.
        if (data instanceof Model) {
            for (int i = 0; i < presenters.size(); i++) {
                int viewId = viewIds.get(i);
                View view = viewId == View.NO_ID ? rootView : rootView.findViewById(viewId);
                // An id the inflated layout lacks leaves its presenter out.
                if (view != null) {
                    presenters.get(i).attach(view, rootView, (Model) data);
                }
            }
        }
        if (binderListener != null) {
            binderListener.bindViewHolder(data);
        }
    }

    public void unbind() {
        for (BasePresenter presenter : presenters) {
            // Only presenters that were bound have anything to undo.
            if (presenter.getView() != null) {
                presenter.onDetach();
            }
        }
    }
}
