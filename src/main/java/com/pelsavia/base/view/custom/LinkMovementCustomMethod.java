package com.pelsavia.base.view.custom;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/** The movement method that makes the links in a message's text answer taps; one shared instance. */
public class LinkMovementCustomMethod extends LinkMovementMethod {
    private static LinkMovementCustomMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementCustomMethod();
        }
        return instance;
    }
}
