// Stands in for com.chad.library.adapter.base.module.DraggableModule (BaseRecyclerViewAdapterHelper 3): marks an adapter whose items can be dragged.
package com.chad.library.adapter.base.module;

public interface DraggableModule {
}
