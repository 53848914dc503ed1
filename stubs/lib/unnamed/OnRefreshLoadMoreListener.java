// Stands in for SmartRefreshLayout's OnRefreshLoadMoreListener: told when a pull down asks for a refresh and a pull up for more.
package unnamed;

public interface OnRefreshLoadMoreListener {
    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
