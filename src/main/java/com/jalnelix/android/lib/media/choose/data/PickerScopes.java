/*
 * String constants for the scope values and the built-in "from" sources that PickerCaptureImpl
 * matches when choosing the new view.
 */
package com.jalnelix.android.lib.media.choose.data;

/**
 * 用来定义页面从哪里过来
 *
 */
public final class PickerScopes {
    public static final String SCOPE_FOLLOW = "follow";
    public static final String SCOPE_CIRCLE = "circle";

    public static final String[] SCOPES = {SCOPE_FOLLOW, SCOPE_CIRCLE};

    public static final String[] DEFAULT_FROM_SOURCES = {"home", "personhome", "topic", "dollMuseum"};
}
