// Stands in for SmartRefreshLayout's OnRefreshListener under its minified name: c is onRefresh.
package unnamed;

public interface ci3 {
    void c(w34 refreshLayout);
}
