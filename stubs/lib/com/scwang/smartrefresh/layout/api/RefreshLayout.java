// Stands in for com.scwang.smartrefresh.layout.api.RefreshLayout (SmartRefreshLayout 1.x): the refresh layout as its listeners and header receive it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
