package unnamed;

/** Toasts from a string resource or a text; shown as ToastUtils shows them. */
public class ToastHelper {
    public static void show(int resId) {
        ToastUtils.show(resId);
    }

    public static void showText(String text) {
        ToastUtils.show(text);
    }
}
