// Stands in for com.chad.library.adapter.base.entity.node.BaseNode (BaseRecyclerViewAdapterHelper 3): a tree item with its child items.
package com.chad.library.adapter.base.entity.node;

import java.util.List;

public abstract class BaseNode {
    /** Null for a leaf. */
    public abstract List<BaseNode> getChildNode();
}
