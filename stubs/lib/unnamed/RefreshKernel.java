// Stands in for SmartRefreshLayout's RefreshKernel: the layout as a header's onInitialized receives it.
package unnamed;

public interface RefreshKernel {
}
