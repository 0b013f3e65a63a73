package com.jalnelix.transaction.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose content is bold while its hint stays regular.
 */
public class ContentBoldTextView extends AppCompatTextView {

    public ContentBoldTextView(Context context) {
        super(context);
    }

    public ContentBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        getPaint().setFakeBoldText(!TextUtils.isEmpty(text));
    }
}
