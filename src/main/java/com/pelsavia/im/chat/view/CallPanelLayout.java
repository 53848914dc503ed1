/*
 * Vertical panel whose header toggles a content view below it and reports each change to an
 * optional listener. Header and content are inflated from their own layouts. Callers fill them
 * through the getters, and hide closes the panel from code.
 */
package com.pelsavia.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelsavia.im.chat.R;

/** A panel of a header and a content that a tap on the header opens and closes. */
public class CallPanelLayout extends LinearLayout {
    public interface StatusChangeListener {
        void onStatusChanged(boolean isOpen);
    }

    private final View headerLayout;
    private final View contentLayout;
    private StatusChangeListener statusChangeListener;

    public CallPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Both are inflated without attaching, then added in order so the header sits above the
        // content.
        headerLayout = LayoutInflater.from(context).inflate(R.layout.layout_chat_call_panel_header, this, false);
        contentLayout = LayoutInflater.from(context).inflate(R.layout.layout_chat_call_panel_content, this, false);
        addView(headerLayout);
        addView(contentLayout);
        contentLayout.setVisibility(GONE);
        // Toggles from the content's current visibility: anything other than VISIBLE opens, and
        // VISIBLE closes.
        headerLayout.setOnClickListener(v -> setOpen(contentLayout.getVisibility() != VISIBLE));
    }

    public View getHeaderLayout() {
        return headerLayout;
    }

    public View getContentLayout() {
        return contentLayout;
    }

    public void setStatusChangeListener(StatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** Closes the content (at once: there is no animation). */
    public void hide(boolean animate) {
        setOpen(false);
    }

    /**
     * Notifies the listener on every call, even when the state does not change, so hide() on a
     * closed panel still reports false.
     */
    private void setOpen(boolean open) {
        contentLayout.setVisibility(open ? VISIBLE : GONE);
        if (statusChangeListener != null) {
            statusChangeListener.onStatusChanged(open);
        }
    }
}
