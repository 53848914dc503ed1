// Stands in for com.chad.library.adapter.base.module.BaseDraggableModule (BaseRecyclerViewAdapterHelper 3): whether a DraggableModule adapter's items may be dragged now.
package com.chad.library.adapter.base.module;

public class BaseDraggableModule {
    private boolean dragEnabled;

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }
}
