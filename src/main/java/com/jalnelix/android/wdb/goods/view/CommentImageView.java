package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Picture of a comment or of the description: the project's image view.
 */
public class CommentImageView extends WdImageView {
    public CommentImageView(Context context) {
        super(context);
    }

    public CommentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
