// Stands in for BaseRecyclerViewAdapterHelper 3's OnItemClickListener, as the app's files name it: a tap on an item.
package unnamed;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface ItemClickListener {
    void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
