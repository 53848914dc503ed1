// Stands in for com.chad.library.adapter.base.listener.OnItemLongClickListener (BaseRecyclerViewAdapterHelper 3): a long press on an item; true consumes it.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemLongClickListener {
    boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
