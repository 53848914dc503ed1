// Stands in for SmartRefreshLayout's OnLoadMoreListener, as the app's files name it: told when a pull up asks for more.
package unnamed;

public interface LoadMoreListener {
    void onLoadMore(RefreshableLayout refreshLayout);
}
