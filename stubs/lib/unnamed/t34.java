// Stands in for SmartRefreshLayout's RefreshHeader under its minified name: the hooks the refresh layout calls on its header (i and g are the release and start-of-refresh hooks).
package unnamed;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface t34 {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    boolean isSupportHorizontalDrag();

    void i(RefreshLayout layout, int height, int maxDragHeight);

    void g(RefreshLayout layout, int height, int maxDragHeight);

    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
