package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * The comment tags of a good on one line, such as "好看 | 质量好".
 */
public class SearchCommentTagTextView extends TextView {

    public SearchCommentTagTextView(Context context) {
        this(context, null);
    }

    public SearchCommentTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setText(List<String> tags) {
        StringBuilder builder = new StringBuilder();
        if (tags != null) {
            for (String tag : tags) {
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(" | ");
                }
                builder.append(tag);
            }
        }
        setText(builder.toString());
    }
}
