// Stands in for SmartRefreshLayout's SpinnerStyle under its minified constant name: how a header moves while pulled.
package unnamed;

public final class SpinnerStyle {
    /** The one style a header here reports; the refresh layout stand-in shows every header alike. */
    public static final SpinnerStyle d = new SpinnerStyle();

    private SpinnerStyle() {
    }
}
