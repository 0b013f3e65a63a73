/*
 * An EditText that reports a back-key release to a registered BackListener before the input method
 * sees it. The event is not consumed, so normal back handling still follows.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class TransactionEditText extends EditText{

    Context context;

    public TransactionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    BackListener backListener;
    public interface BackListener{
        void onBackPressed();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reacts only to ACTION_UP, so one press gives one callback, not one for down and one for
        // up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(backListener != null){
                backListener.onBackPressed();
            }
            // Returning false leaves the event unhandled, so default back handling, such as
            // closing the soft keyboard, still takes place.
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setBackListener(BackListener backListener){
        this.backListener = backListener;
    }

}
