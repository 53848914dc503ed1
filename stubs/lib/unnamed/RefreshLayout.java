// Stands in for SmartRefreshLayout's RefreshLayout interface, as the app's files name it: the refresh layout as its listeners and header receive it.
package unnamed;

public interface RefreshLayout {
}
