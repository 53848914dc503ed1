package com.pelsavia.im.chat.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The chat lists' layout manager: a vertical LinearLayoutManager. */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
