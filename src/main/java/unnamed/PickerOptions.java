/*
 * Holds a picker's style values in public fields, filled through a chained Builder and read
 * directly by whatever draws the picker. Fields never set keep their Java defaults: 0 for the
 * numbers and null for the texts.
 */
package unnamed;

import android.content.Context;

/** How a date picker looks: colours, texts, text size (px) and the wheels' rows (count, height px, top/bottom offset px). */
public class PickerOptions {
    public int cancelColor;
    public int confirmColor;
    public int titleBgColor;
    public int bgColor;
    public int centerTextColor;
    public int textSize;
    public String cancelText;
    public String confirmText;
    public int visibleItemCount;
    public int itemHeight;
    public int offset;

    /**
     * The context is not used. Each call starts a fresh builder with a fresh options object.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        /**
         * Every setter writes into this one object, and build returns it as is. Calling build
         * twice gives the same instance, and a setter called after build still changes the options
         * already handed out.
         */
        private final PickerOptions options = new PickerOptions();

        public Builder setCancelColor(int color) {
            options.cancelColor = color;
            return this;
        }

        public Builder setConfirmColor(int color) {
            options.confirmColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            options.titleBgColor = color;
            return this;
        }

        public Builder setBgColor(int color) {
            options.bgColor = color;
            return this;
        }

        public Builder setCenterTextColor(int color) {
            options.centerTextColor = color;
            return this;
        }

        public Builder setTextSize(int px) {
            options.textSize = px;
            return this;
        }

        public Builder setCancelText(String text) {
            options.cancelText = text;
            return this;
        }

        public Builder setConfirmText(String text) {
            options.confirmText = text;
            return this;
        }

        public Builder setVisibleItemCount(int count) {
            options.visibleItemCount = count;
            return this;
        }

        public Builder setItemHeight(int px) {
            options.itemHeight = px;
            return this;
        }

        public Builder setOffset(int px) {
            options.offset = px;
            return this;
        }

        /**
         * Does no check or copy: missing or zero values pass through unchanged.
         */
        public PickerOptions build() {
            return options;
        }
    }
}
