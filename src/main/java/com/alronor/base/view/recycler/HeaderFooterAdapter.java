/*
 * Shows header rows first, then the data rows, then footer rows, all in one RecyclerView. Header
 * and footer rows are kept in two private ItemAdapter instances whose items are ItemModel objects.
 * The outer adapter turns each adapter position into a header, data or footer index and hands view
 * type, creation, binding, attach and detach to the matching part. View types carry the section in
 * bits 16 and 17 and the part's own type in the low 16 bits, which createBinder splits apart
 * again. ProxyObserver instances registered in the constructor pass the inner adapters' change
 * notices on to this adapter with positions shifted.
 */
package com.alronor.base.view.recycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.alronor.base.view.recycler.ExtendRecyclerView.WrappedHolder;

import app.resources.core.listener.OnViewClickListener;
import app.resources.holder.ViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可以添加头和尾的Adapter
 * 头-[]数据[]-尾
 */
public abstract class HeaderFooterAdapter<T> extends ExtendRecyclerView.DataAdapter<T> {
  private ItemAdapter headerAdapter = new ItemAdapter();
  private ItemAdapter footerAdapter = new ItemAdapter();
  /**
   * Read on each data-row click; while null, clicks and long presses do nothing.
   */
  private ItemClickListener clickListener;

  public void addHeader(ItemModel itemBinding) {
    headerAdapter.addItem(itemBinding);
  }

  public void addFooter(ItemModel itemBinding) {
    footerAdapter.addItem(itemBinding);
  }

  public int getHeaderCount() {
    return headerAdapter.getItemCount();
  }

  public int getFooterCount() {
    return footerAdapter.getItemCount();
  }

  protected final boolean isHeaderPosition(int adapterPosition) {
    // Header rows occupy adapter positions 0 to headerCount - 1.
    return adapterPosition >= 0 && adapterPosition < getHeaderCount();
  }

  protected final boolean isFooterPosition(int adapterPosition) {
    // With 2 headers and 5 data rows, position 7 gives footer index 0.
    final int footerIndex = toFooterIndex(adapterPosition);
    return footerIndex >= 0 && footerIndex < getFooterCount();
  }

  protected final boolean isDataPosition(int adapterPosition) {
    int dataIndex = toDataIndex(adapterPosition);
    return dataIndex >= 0 && dataIndex < getDataCount();
  }

  protected int toDataIndex(int adapterPosition) {
    return adapterPosition - getHeaderCount();
  }

  protected final int toFooterIndex(int adapterPosition) {
    return adapterPosition - getHeaderCount() - getDataCount();
  }

  @Override
  public int getItemCount() {
    return getHeaderCount() + getFooterCount() + getDataCount();
  }

  @Override
  public final int getItemViewType(int adapterPosition) {
    if (isHeaderPosition(adapterPosition)) {
      // The header model's view type is combined with the header section bits.
      return HEADER_VIEW_BASE | headerAdapter.getItemViewType(passthrough(adapterPosition));
    } else if (isDataPosition(adapterPosition)) {
      int dataViewType = getDataViewType(toDataIndex(adapterPosition));
      // A data type above 0xFFFF would spill into the section bits; for example 0x10000 throws.
      if (dataViewType >WRAPPED_MASK) {
        throw new IllegalStateException("item view type can not exceed 0xffff");
      }

      return DATA_VIEW_BASE | dataViewType;
    } else {
      // Footer types are tagged with bit 16, which matches neither the header nor the data base,
      // so createBinder sends them to the footer adapter.
      return 0x00010000 | footerAdapter.getItemViewType(toFooterIndex(adapterPosition));
    }
  }

  @Override
  public void onBindViewHolder(WrappedHolder holder, int adapterPosition) {
    if (isHeaderPosition(adapterPosition)) {
      headerAdapter.onBindViewHolder(holder, passthrough(adapterPosition));
    } else if (isDataPosition(adapterPosition)) {
      // Listeners are set again on every bind so clicks report the index within the data list, not
      // the adapter position.
      setItemClickListeners(holder.itemView, toDataIndex(adapterPosition));
      // The base class binds items.get(dataIndex), so the data index is passed rather than the
      // adapter position.
      super.onBindViewHolder(holder, toDataIndex(adapterPosition));
    } else {
      footerAdapter.onBindViewHolder(holder, toFooterIndex(adapterPosition));
    }
  }

  private void setItemClickListeners(View itemView, final int dataPosition) {
    if (itemView != null) {
      itemView.setOnClickListener(new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
          if (clickListener != null) {
            clickListener.onItemClick(dataPosition);
          }
        }
      });

      itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (clickListener != null) {
            clickListener.onItemLongClick(dataPosition);
          }
          // Returning false leaves the long press unconsumed.
          return false;
        }
      });
    }
  }

  @Override
  public void onViewAttachedToWindow(WrappedHolder holder) {
    super.onViewAttachedToWindow(holder);
    int adapterPosition = holder.getPosition();
    if (isHeaderPosition(adapterPosition)) {
      headerAdapter.attachItem(passthrough(adapterPosition));
      // In a staggered grid, header and footer rows are set to span all columns.
      if (isFullSpan(holder)) {
        setFullSpan(holder, holder.getLayoutPosition());
      }
    } else if (isFooterPosition(adapterPosition)) {
      footerAdapter.attachItem(toFooterIndex(adapterPosition));
      if (isFullSpan(holder)) {
        setFullSpan(holder, holder.getLayoutPosition());
      }
    }
  }

  private boolean isFullSpan(WrappedHolder holder) {
    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
    return (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams);
  }

  protected void setFullSpan(WrappedHolder holder, int position) {
    ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
  }

  @Override
  public void onViewDetachedFromWindow(WrappedHolder holder) {
    super.onViewDetachedFromWindow(holder);
    int adapterPosition = holder.getPosition();
    if (isHeaderPosition(adapterPosition)) {
      headerAdapter.detachItem(passthrough(adapterPosition));
    } else if (isFooterPosition(adapterPosition)) {
      footerAdapter.detachItem(toFooterIndex(adapterPosition));
    }
  }

  @Override
  protected final ViewBinder createBinder(ViewGroup parent, int viewType) {
    // For example 0x00020003 splits into header section and item type 3, and 0x00010001 into the
    // footer section and type 1.
    final int itemViewType = viewType & WRAPPED_MASK;
    final int wrappedViewType = viewType & SECTION_MASK;
    ViewBinder ret;
    if (wrappedViewType == HEADER_VIEW_BASE) {
      ret = headerAdapter.createBinder(parent, itemViewType);
    } else if (wrappedViewType == DATA_VIEW_BASE) {
      // Data rows get the full view type, which equals the data type because the data base is
      // zero.
      ret = createDataViewHolder(parent, viewType);
    } else {
      ret = footerAdapter.createBinder(parent, itemViewType);
    }
    return ret;
  }

  protected final int passthrough(int adapterPosition) {
    return adapterPosition;
  }

  protected abstract int getDataViewType(int dataIndex);
  protected abstract ViewBinder createDataViewHolder(ViewGroup parent, int viewType);

  public T getItem(int adapterPosition) {
    // The index is used directly against the data list; a null list or an index outside it gives
    // null.
    return (items == null || adapterPosition < 0 || adapterPosition >= items.size()) ? null : items.get(adapterPosition);
  }

  public interface ItemClickListener {
    void onItemClick(int dataPosition);
    void onItemLongClick(int dataPosition);
  }

  /**
   * The data section is zero, so a plain data type is stored without section bits.
   */
  private static final int DATA_VIEW_BASE = 0x00000000;
  private static final int HEADER_VIEW_BASE = 0x00020000;

  private static final int WRAPPED_MASK = 0x0000FFFF;
  private static final int SECTION_MASK = 0x00030000;

  /**
   * Holds a header or footer row: the view type its ItemAdapter assigns, the data passed to its
   * binder, and whether it is shown as soon as it is added.
   */
  public abstract static class ItemModel {
    private int viewType;
    private boolean visibleOnAdd;
    private Object data;

    private ItemChangeListener listener;

    public ItemModel() {
      this(false);
    }

    public ItemModel(boolean visibleOnAdd) {
      this.visibleOnAdd = visibleOnAdd;
    }

    private void setListener(ItemChangeListener listener) {
      this.listener = listener;
    }

    public abstract ViewBinder createViewHolder(ViewGroup parent);

    public void onAttached() {

    }

    public void onDetached() {
    }

    public void setData(Object data) {
      // The comparison is by identity, so only a different object triggers a refresh of this
      // model's rows.
      if (this.data != data) {
        this.data = data;
        if (listener != null) {
          listener.onItemDataChanged(this);
        }
      }
    }
  }

  private interface ItemChangeListener {
    void onItemDataChanged(ItemModel model);
  }

  private interface PositionMapper {
    int mapPosition(int position);
  }

  /**
   * Passes an inner adapter's change notices on to the outer adapter after mapping positions
   * through mapper.
   */
  private class ProxyObserver extends RecyclerView.AdapterDataObserver {
    private PositionMapper mapper;

    public ProxyObserver(PositionMapper mapperArg) {
      mapper = mapperArg;
    }

    @Override
    public void onChanged() {
      notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
      notifyItemRangeChanged(mapper.mapPosition(positionStart), itemCount);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      try {
        notifyItemRangeInserted(mapper.mapPosition(positionStart), itemCount);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
      // Both ends of a move are mapped into outer positions.
      notifyItemMoved(mapper.mapPosition(fromPosition), mapper.mapPosition(toPosition));
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      try {
        notifyItemRangeRemoved(mapper.mapPosition(positionStart), itemCount);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private static final class ItemAdapter extends ExtendRecyclerView.DataAdapter<ItemModel> implements ItemChangeListener {
    /**
     * itemList holds every model added, while the inherited items list holds only those shown;
     * itemsByType lets createBinder find a model from its view type.
     */
    private List<ItemModel> itemList = new ArrayList<>();
    private Map<Integer, ItemModel> itemsByType = new HashMap<>();

    @Override
    protected ViewBinder createBinder(ViewGroup parent, int viewType) {
      // A view type is the model's index in itemList, so the lookup returns the model that
      // produced the row.
      return itemsByType.get(viewType).createViewHolder(parent);
    }

    public ItemAdapter () {
    }

    public void attachItem(int index) {
      // The index is into the shown items, not into itemList.
      items.get(index).onAttached();
    }

    public void detachItem(int index) {
      items.get(index).onDetached();
    }

    @Override
    public int getItemViewType(int position) {
      List<ItemModel> items = getItems();
      // A null entry reports view type 0.
      if (items != null && items.get(position) != null) {
        return items.get(position).viewType;
      } else {
        return 0;
      }
    }

    @Override
    public void onBindViewHolder(WrappedHolder wrappedHolder, int position) {
      boundHolders.add(wrappedHolder);
      // The binder gets the model's data, not the model itself.
      wrappedHolder.binding.bind(getItems().get(position).data);
    }

    public void addItem(ItemModel itemBinding) {
      // Each model's type is the number of models added before it: 0 for the first, 1 for the
      // second, so types are unique within one ItemAdapter.
      itemBinding.viewType = itemList.size();
      itemsByType.put(itemBinding.viewType, itemBinding);
      itemBinding.setListener(this);
      itemList.add(itemBinding);
      if (itemBinding.visibleOnAdd) {
        List<ItemModel> tmpList = new ArrayList<>();
        tmpList.add(itemBinding);
        // Appending fires an insert notice, which ProxyObserver sends on to the outer adapter at
        // the mapped position.
        super.appendItems(tmpList);
      }
    }

    @Override
    public void onItemDataChanged(ItemModel model) {
      // Refreshes every shown row whose type matches the changed model.
      for (int i = 0; i < getItemCount(); ++i) {
        if (items.get(i).viewType == model.viewType) {
          notifyItemChanged(i);
        }
      }
    }
  }

  @Override
  protected int toAdapterPosition(int dataIndex) {
    // Data index 0 sits after the headers, so with 2 headers it is adapter position 2.
    return dataIndex + getHeaderCount();
  }

  @Override
  public int getDataCount() {
    return items == null ? 0 : items.size();
  }

  public HeaderFooterAdapter() {
    // Headers come first, so their positions need no shift.
    headerAdapter.registerAdapterDataObserver(new ProxyObserver(new PositionMapper() {
      @Override
      public int mapPosition(int position) {
        return position;
      }
    }));
    footerAdapter.registerAdapterDataObserver(new ProxyObserver(new PositionMapper() {
      @Override
      public int mapPosition(int position) {
        // Footer positions are shifted past headers and data; with 2 headers and 5 data rows,
        // footer 0 is adapter position 7.
        return position + getHeaderCount() + getDataCount();
      }
    }));
  }

}
