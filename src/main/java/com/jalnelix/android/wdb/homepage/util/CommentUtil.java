package com.jalnelix.android.wdb.homepage.util;

import android.text.StaticLayout;
import android.widget.TextView;

/**
 * The helpers of the comment lists; the same as CommonUtil, with the text layout also under the
 * name createStaticLayout.
 */
public class CommentUtil extends CommonUtil {

    public static StaticLayout createStaticLayout(CharSequence text, TextView view, int width) {
        return (StaticLayout) createLayout(text, view, width);
    }
}
