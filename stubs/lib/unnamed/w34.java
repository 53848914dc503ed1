// Stands in for SmartRefreshLayout's RefreshLayout interface under its minified name.
package unnamed;

public interface w34 extends RefreshLayout {
}
