/*
 * Holds a subtitle's text and its display rectangle in final fields; NativeMediaPlayer builds one
 * from each framework TimedText it receives.
 */
package com.jalnelix.android.lib.vdplayer.player;

import android.graphics.Rect;

/**
 * 字幕文本及其显示区域
 */
public class VDTimedText {

    private final Rect bounds;

    private final String text;

    public VDTimedText(Rect bounds, String text) {
        this.bounds = bounds;
        this.text = text;
    }

    public Rect getBounds() {
        return bounds;
    }

    public String getText() {
        return text;
    }
}
