// Stands in for BaseRecyclerViewAdapterHelper 3's OnItemLongClickListener under its minified name: a(...) is onItemLongClick.
package unnamed;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface kh3 extends ItemLongClickListener {
    boolean a(BaseQuickAdapter<?, ?> adapter, View view, int position);

    @Override
    default boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        return a(adapter, view, position);
    }
}
