// Stands in for com.chad.library.adapter.base.BaseQuickAdapter (BaseRecyclerViewAdapterHelper 3): a RecyclerView adapter over a data list, one item layout, an empty view and item / item-child / long clicks.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    private static final int EMPTY_VIEW = 0x10000555;

    private final int layoutResId;
    private final List<T> data;
    private final Set<Integer> childClickViewIds = new LinkedHashSet<>();
    private final BaseDraggableModule draggableModule;
    private RecyclerView recyclerView;
    private FrameLayout emptyLayout;
    private int emptyLayoutResId;
    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener itemChildClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /** The list given is the adapter's data itself (a new one when null). */
    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
        this.draggableModule = this instanceof DraggableModule ? new BaseDraggableModule() : null;
    }

    protected abstract void convert(VH holder, T item);

    public List<T> getData() {
        return data;
    }

    public void setList(Collection<? extends T> list) {
        if (list != data) {
            data.clear();
            if (list != null) {
                data.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Both addData overloads notify a full data-set change here, where the real adapter notifies
     * only the inserted range.
     */
    public void addData(Collection<? extends T> newData) {
        data.addAll(newData);
        notifyDataSetChanged();
    }

    public void addData(int position, Collection<? extends T> newData) {
        data.addAll(position, newData);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        int index = data.indexOf(item);
        if (index != -1) {
            removeAt(index);
        }
    }

    public void removeAt(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        // Removing the last item notifies only the removal here, while the real adapter also
        // notifies a full change so that an empty view appears.
        data.remove(position);
        notifyItemRemoved(position);
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public T getItemOrNull(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public int getItemPosition(T item) {
        return item == null ? -1 : data.indexOf(item);
    }

    /** Shown as the only item while the data is empty. */
    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
        if (lp != null) {
            emptyLayout.getLayoutParams().width = lp.width;
            emptyLayout.getLayoutParams().height = lp.height;
        }
        emptyLayout.removeAllViews();
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    /** Inflated in the list's context; before the adapter is set on a list, when it is set. */
    public void setEmptyView(int layoutResId) {
        emptyLayoutResId = layoutResId;
        if (recyclerView != null) {
            setEmptyView(LayoutInflater.from(recyclerView.getContext()).inflate(layoutResId, recyclerView, false));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        itemChildClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void addChildClickViewIds(int... viewIds) {
        for (int id : viewIds) {
            childClickViewIds.add(id);
        }
    }

    public BaseDraggableModule getDraggableModule() {
        if (draggableModule == null) {
            throw new IllegalStateException("Please first implements DraggableModule");
        }
        return draggableModule;
    }

    private boolean hasEmptyView() {
        return emptyLayout != null && data.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Headers, footers and the load-more item of the real adapter are not counted here.
        return hasEmptyView() ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return hasEmptyView() ? EMPTY_VIEW : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (emptyLayoutResId != 0 && emptyLayout == null) {
            setEmptyView(emptyLayoutResId);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            if (emptyLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyLayout.getParent()).removeView(emptyLayout);
            }
            return createBaseViewHolder(emptyLayout);
        }
        VH holder = createBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(this, v, position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            return itemLongClickListener != null && position != RecyclerView.NO_POSITION
                    && itemLongClickListener.onItemLongClick(this, v, position);
        });
        for (int id : childClickViewIds) {
            View child = holder.itemView.findViewById(id);
            if (child != null) {
                child.setOnClickListener(v -> {
                    int position = holder.getBindingAdapterPosition();
                    if (itemChildClickListener != null && position != RecyclerView.NO_POSITION) {
                        itemChildClickListener.onItemChildClick(this, v, position);
                    }
                });
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (holder.getItemViewType() != EMPTY_VIEW) {
            convert(holder, getItem(position));
        }
    }

    /** Makes the holder class the subclass names as its second type argument, else a BaseViewHolder. */
    @SuppressWarnings("unchecked")
    private VH createBaseViewHolder(View view) {
        // A holder class that cannot be made from a View throws here, where the real adapter falls
        // back to a plain BaseViewHolder.
        for (Class<?> c = getClass(); c != null && c != BaseQuickAdapter.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == BaseQuickAdapter.class) {
                Type holder = ((ParameterizedType) type).getActualTypeArguments()[1];
                if (holder instanceof Class<?> && holder != BaseViewHolder.class) {
                    try {
                        return (VH) ((Class<?>) holder).getConstructor(View.class).newInstance(view);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot make " + holder + " from a View", e);
                    }
                }
                break;
            }
        }
        return (VH) new BaseViewHolder(view);
    }
}
