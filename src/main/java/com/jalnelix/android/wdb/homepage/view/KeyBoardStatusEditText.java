package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An input that tells when the back key closes the soft keyboard over it.
 */
public class KeyBoardStatusEditText extends AppCompatEditText {

    public interface OnKeyBoardHideListener {
        void onKeyBoardHide();
    }

    private OnKeyBoardHideListener listener;

    public KeyBoardStatusEditText(Context context) {
        super(context);
    }

    public KeyBoardStatusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnKeyBoardHideListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onKeyBoardHide();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
