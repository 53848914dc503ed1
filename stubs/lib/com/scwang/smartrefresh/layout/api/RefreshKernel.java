// Stands in for com.scwang.smartrefresh.layout.api.RefreshKernel (SmartRefreshLayout 1.x): the layout as a header's onInitialized receives it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
