/*
 * Provides a RecyclerView subclass and a nested base adapter that keeps its own list of items and
 * shows each row through a ViewBinder held by a WrappedHolder. Subclasses supply createBinder to
 * build a binder for each view type. Binding passes the item at a position to that binder, and
 * recycling unbinds it. The list-editing methods change the item list and then send the matching
 * insert or remove notice. Each notice goes through toAdapterPosition, so a subclass that puts
 * other rows before the data can shift the notified positions.
 */
package com.alronor.base.view.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import app.resources.holder.ViewBinder;
import app.resources.util.ListUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExtendRecyclerView extends RecyclerView {
  public ExtendRecyclerView(Context context) {
    super(context);
  }

  public ExtendRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ExtendRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public abstract static class DataAdapter<T> extends RecyclerView.Adapter<WrappedHolder> {
    protected List<T> items;

    /**
     * Each holder passed to onBindViewHolder is added here; being a set, binding the same holder
     * again adds no duplicate.
     */
    protected final Set<WrappedHolder> boundHolders = new HashSet<>();

    @Override
    public void onViewAttachedToWindow(WrappedHolder holder) {
      super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(WrappedHolder holder) {
      super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(WrappedHolder holder) {
      super.onViewRecycled(holder);
      // Unbinding on recycle lets the view drop the item it showed before the holder is bound to
      // another position.
      if (holder != null) {
        ViewBinder binding = holder.binding;
        if (binding != null) {
          binding.unbind();
        }
      }
    }

    @Override
    public int getItemCount() {
      // A null list counts as zero rows, so RecyclerView never asks to bind a position before
      // items are set.
      return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(WrappedHolder holder, int position) {
      boundHolders.add(holder);
      // Relies on items being non-null, which holds because getItemCount is zero while the list is
      // null.
      T item = items.get(position);
      holder.binding.bind(item);
    }

    public int getDataCount() {
      return items == null ? 0 : items.size();
    }

    @Override
    public WrappedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new WrappedHolder(createBinder(parent, viewType));
    }

    public boolean setItems(List<T> list) {
      // The list is copied, so later changes to the caller's list do not reach the adapter; a null
      // argument makes the ArrayList constructor throw NullPointerException.
      items = new ArrayList<>(list);
      notifyDataSetChanged();

      return true;
    }

    public boolean appendItems(List<T> moreItems) {
      // Appending is an insert at the current data count, the first index past the end.
      return insertItems(getDataCount(), moreItems);
    }

    public final boolean insertItem(int index, T item) {
      if (item == null) {
        return false;
      }

      if (items == null) {
        items = new ArrayList<>();
      }

      // Valid indices run from 0 to size inclusive, so with 3 items 0 to 3 are accepted; anything
      // else leaves the list untouched.
      if (index >= 0 && index <= items.size()) {
        items.add(index, item);
        notifyItemInserted(toAdapterPosition(index));
      }

      return false;
    }

    public final boolean insertItems(int index, List<T> insertedItems) {
      if (ListUtils.isEmpty(insertedItems)) {
        return false;
      }

      if (items == null) {
        items = new ArrayList<>();
      }

      if (index >= 0 && index <= items.size()) {
        items.addAll(index, insertedItems);
        // RecyclerView throws IllegalStateException when notified while it is computing a layout
        // or scrolling; the list is already updated, so the call still returns true.
        try {
          notifyItemRangeInserted(toAdapterPosition(index), insertedItems.size());
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
        return true;
      }

      return false;
    }

    public final boolean removeItems(int index, int count) {
      // Rejects a missing list, a negative index, or a range past the end: with 5 items, index 3
      // and count 2 pass, count 3 fails.
      if (items == null || index < 0 || (index + count) > items.size()) {
        return false;
      } else {
        // subList returns views backed by items, so both parts are copied into a new list before
        // items is replaced; for example [a,b,c,d,e] with index 1 and count 2 gives [a,d,e].
        List<T> leftItems = items.subList(0, index);
        List<T> rightItems = items.subList(index + count, items.size());
        items = new ArrayList<>(leftItems);
        items.addAll(rightItems);
        notifyItemRangeRemoved(toAdapterPosition(index), count);
        return true;
      }
    }

    public List<T> getItems() {
      // Returns the adapter's own list, not a copy.
      return items;
    }

    protected int toAdapterPosition(int dataIndex) {
      // Data indices and adapter positions are the same unless a subclass offsets them.
      return dataIndex;
    }

    protected abstract ViewBinder createBinder(ViewGroup parent, int viewType);
  }

  public static class WrappedHolder extends RecyclerView.ViewHolder {
    /**
     * The holder's itemView is the binder's rootView, set by the constructor.
     */
    public final ViewBinder binding;

    public WrappedHolder(ViewBinder binding) {
      super(binding.rootView);
      this.binding = binding;
    }
  }
}
