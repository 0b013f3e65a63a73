package com.jalnelix.transaction.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text whose typed content is bold while its hint stays regular.
 */
public class ContentBoldEditTextView extends AppCompatEditText {

    public ContentBoldEditTextView(Context context) {
        super(context);
        init();
    }

    public ContentBoldEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentBoldEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        applyStyle();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                applyStyle();
            }
        });
    }

    private void applyStyle() {
        getPaint().setFakeBoldText(!TextUtils.isEmpty(getText()));
        invalidate();
    }
}
