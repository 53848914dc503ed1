// Stands in for BaseRecyclerViewAdapterHelper 3's OnItemChildClickListener under its minified name: a(...) is onItemChildClick.
package unnamed;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface eh3 extends ItemChildClickListener {
    void a(BaseQuickAdapter<?, ?> adapter, View view, int position);

    @Override
    default void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        a(adapter, view, position);
    }
}
