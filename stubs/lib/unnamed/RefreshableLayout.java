// Stands in for SmartRefreshLayout's RefreshLayout interface under a second name the app's files use.
package unnamed;

public interface RefreshableLayout extends RefreshLayout {
}
