// Stands in for BaseRecyclerViewAdapterHelper 3's OnItemChildClickListener, as the app's files name it: a tap on a view inside an item (ids from addChildClickViewIds).
package unnamed;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface ItemChildClickListener {
    void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
