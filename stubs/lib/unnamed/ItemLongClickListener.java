// Stands in for BaseRecyclerViewAdapterHelper 3's OnItemLongClickListener, as the app's files name it: a long press on an item; true consumes it.
package unnamed;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface ItemLongClickListener {
    boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
