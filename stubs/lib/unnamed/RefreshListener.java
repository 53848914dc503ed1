// Stands in for SmartRefreshLayout's OnRefreshLoadMoreListener under a second name the app's files use.
package unnamed;

public interface RefreshListener extends OnRefreshLoadMoreListener {
}
