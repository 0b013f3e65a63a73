/*
 * Text field that shows a clear icon at its right end while it holds text, and empties itself when
 * that end is pressed. A TextWatcher calls refreshClearIcon after every change, so the icon
 * follows the text, including the clearing done on touch.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.jalnelix.transaction.R;

public class ClearEditText extends AppCompatEditText {

    /**
     * Default clear icon; setIconClear can replace the drawable later.
     */
    private static final int clearIconRes = R.drawable.lib_transaction_clear;
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        initView(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        clearDrawable = getResources().getDrawable(clearIconRes);
        // Sets the icon for any text the superclass constructor already applied, since the watcher
        // is only added on the next line.
        refreshClearIcon();
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshClearIcon();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // a press inside the right compound area clears the text
                int x = (int) motionEvent.getX();
                // The hit zone is the right compound padding. With width 400 and right padding 60,
                // x from 340 to 399 clears the text. The event still goes to super for normal
                // focus and cursor handling.
                if (x >= getWidth() - getCompoundPaddingRight() && x < getWidth()) {
                    this.setText("");
                }
        }
        return super.onTouchEvent(motionEvent);
    }

    public void refreshClearIcon() {
        Drawable[] compoundDrawables = getCompoundDrawables();
        if (length() > 0) {
            // getCompoundDrawables returns left, top, right and bottom in that order. Only the
            // right slot changes, so the other drawables are kept.
            setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], clearDrawable, compoundDrawables[3]);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], null, compoundDrawables[3]);
        }
    }

    public void setIconClear(int resId) {
        clearDrawable = getResources().getDrawable(resId);
        refreshClearIcon();
    }

}
