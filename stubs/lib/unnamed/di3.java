// Stands in for SmartRefreshLayout's OnRefreshLoadMoreListener under its minified name: c is onRefresh, s is onLoadMore.
package unnamed;

public interface di3 {
    void c(w34 refreshLayout);

    void s(w34 refreshLayout);
}
