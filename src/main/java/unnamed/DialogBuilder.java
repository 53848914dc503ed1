/*
 * Builder wraps an XPopup.Builder. Each setter passes one option to it and returns the builder, so
 * calls can be chained. setCustomPopup, or asBottomList through it, binds a popup with asCustom,
 * and show displays it. show throws IllegalStateException when neither was called first.
 * BottomListPopup builds its rows in code from the item and icon arrays, inflating two layouts the
 * caller supplies, and reports a tap to an OnSelectListener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

import com.pelsavia.base.R;

/** The app's popup builder over XPopup: the options a popup shows with, then the popup. */
public class DialogBuilder {

    public static class Builder {
        private final Context context;
        private final XPopup.Builder options;
        /**
         * Stays null until setCustomPopup stores the popup that asCustom returns; show depends on
         * it.
         */
        private BasePopupView popup;

        public Builder(Context context) {
            this.context = context;
            options = new XPopup.Builder(context);
        }

        /** false: neither back nor a touch outside closes the popup. */
        public Builder setCancelable(boolean cancelable) {
            // Sets both the back and the touch-outside option. A later setDismissOnTouchOutside or
            // setDismissOnBackPressed call then changes only its own option.
            options.dismissOnBackPressed(cancelable).dismissOnTouchOutside(cancelable);
            return this;
        }

        public Builder setDismissOnTouchOutside(boolean value) {
            options.dismissOnTouchOutside(value);
            return this;
        }

        public Builder setDismissOnBackPressed(boolean value) {
            options.dismissOnBackPressed(value);
            return this;
        }

        public Builder setShadowBackground(boolean value) {
            options.hasShadowBg(value);
            return this;
        }

        public Builder setDestroyOnDismiss(boolean value) {
            options.destroyOnDismiss(value);
            return this;
        }

        public Builder setAutoOpenSoftInput(boolean value) {
            options.autoOpenSoftInput(value);
            return this;
        }

        public Builder moveUpToKeyboard(boolean value) {
            options.moveUpToKeyboard(value);
            return this;
        }

        /** false: the popup's own buttons leave it open. */
        public Builder setAutoDismiss(boolean value) {
            options.autoDismiss(value);
            return this;
        }

        public Builder setViewMode(boolean value) {
            options.isViewMode(value);
            return this;
        }

        public Builder setDarkTheme(boolean value) {
            options.isDarkTheme(value);
            return this;
        }

        public Builder setLightStatusBar(boolean value) {
            options.isLightStatusBar(value);
            return this;
        }

        public Builder setAnchorView(View anchor) {
            options.atView(anchor);
            return this;
        }

        public Builder setPopupPosition(PopupPosition position) {
            options.popupPosition(position);
            return this;
        }

        public Builder setPopupAnimation(PopupAnimation animation) {
            options.popupAnimation(animation);
            return this;
        }

        /** Told when the popup shows and when it closes. */
        public Builder setOnDismissListener(XPopupCallback callback) {
            options.setPopupCallback(callback);
            return this;
        }

        public Builder setCustomPopup(BasePopupView popup) {
            this.popup = options.asCustom(popup);
            return this;
        }

        /** A list across the bottom; iconIds may be null, checkedPosition -1 marks none. */
        public Builder asBottomList(String title, String[] items, int[] iconIds, int checkedPosition, OnSelectListener listener, int bindLayoutId, int bindItemLayoutId) {
            // items must not be null, because onCreate loops over its length; checkedPosition
            // selects which row is tinted.
            return setCustomPopup(new BottomListPopup(context, title, items, iconIds, checkedPosition, listener, bindLayoutId, bindItemLayoutId));
        }

        public BasePopupView show() {
            if (popup == null) {
                // Fails at once instead of showing nothing when no popup was bound.
                throw new IllegalStateException("no popup given");
            }
            return popup.show();
        }
    }

    /** The bottom list: bindLayoutId holds tv_title, list and tv_cancel; bindItemLayoutId holds tv_text and iv_image. */
    static class BottomListPopup extends BottomPopupView {
        private final String title;
        private final String[] items;
        private final int[] iconIds;
        private final int checkedPosition;
        private final OnSelectListener listener;
        private final int layoutId;
        private final int itemLayoutId;

        BottomListPopup(Context context, String title, String[] items, int[] iconIds, int checkedPosition, OnSelectListener listener, int layoutId, int itemLayoutId) {
            super(context);
            this.title = title;
            this.items = items;
            this.iconIds = iconIds;
            this.checkedPosition = checkedPosition;
            this.listener = listener;
            this.layoutId = layoutId;
            this.itemLayoutId = itemLayoutId;
        }

        @Override
        protected int getImplLayoutId() {
            // The caller's layout is used as the popup body; onCreate looks up tv_title, list and
            // tv_cancel in it.
            return layoutId;
        }

        @Override
        protected void onCreate() {
            TextView titleView = findViewById(R.id.tv_title);
            titleView.setText(title);
            // A null or empty title hides the title view and leaves its space free.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            LinearLayout list = findViewById(R.id.list);
            for (int i = 0; i < items.length; i++) {
                // Inflating with attachToRoot false gives the row list's layout parameters without
                // adding it; it is added once set up.
                View item = LayoutInflater.from(getContext()).inflate(itemLayoutId, list, false);
                TextView text = item.findViewById(R.id.tv_text);
                text.setText(items[i]);
                // Only the row whose index equals checkedPosition gets the accent colour, so -1 or
                // an index past the end tints no row.
                if (i == checkedPosition) {
                    text.setTextColor(getResources().getColor(R.color.popup_accent, null));
                }
                ImageView icon = item.findViewById(R.id.iv_image);
                // Rows past the end of iconIds hide their icon: with 3 items and 2 ids, the third
                // row shows no image.
                if (iconIds != null && i < iconIds.length) {
                    icon.setImageResource(iconIds[i]);
                } else {
                    icon.setVisibility(View.GONE);
                }
                // i is copied into an effectively final local so the click lambda keeps this row's
                // index.
                int position = i;
                item.setOnClickListener(v -> {
                    // popupInfo.autoDismiss reflects setAutoDismiss. When it is true, the popup
                    // closes before the listener gets the row's position and text.
                    if (popupInfo.autoDismiss) {
                        dismiss();
                    }
                    if (listener != null) {
                        listener.onSelect(position, items[position]);
                    }
                });
                list.addView(item);
            }
            // Cancel closes the popup whatever the autoDismiss setting is, and it does not call
            // the listener.
            findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        }
    }
}
