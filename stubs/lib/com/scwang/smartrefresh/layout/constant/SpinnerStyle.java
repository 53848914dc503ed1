// Stands in for com.scwang.smartrefresh.layout.constant.SpinnerStyle (SmartRefreshLayout 1.x): how a header moves while pulled.
package com.scwang.smartrefresh.layout.constant;

public final class SpinnerStyle {
    /** The one style a header here reports; the refresh layout stand-in shows every header alike. */
    public static final SpinnerStyle FixedFront = new SpinnerStyle();

    private SpinnerStyle() {
    }
}
