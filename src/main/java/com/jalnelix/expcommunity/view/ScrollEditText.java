package com.jalnelix.expcommunity.view;

import android.app.Activity;
import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ScrollEditText extends AppCompatEditText {

    private ScrollListener scrollListener;
    private float downY;
    private InputMethodManager inputMethodManager;
    private Activity activity;
    private boolean scrolling = false;


    public ScrollEditText(Context context) {
        super(context);
        init(context);
    }

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        activity = (Activity) context;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setCursorVisible(true);
            downY = event.getY();
            scrolling = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if(Math.abs(downY - event.getY()) > 50){
                hideKeyboard();
                scrolling = true;
                if (scrollListener != null) {
                    scrollListener.onScroll();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (scrolling) {
                hideKeyboard();
                setCursorVisible(false);
                if (scrollListener != null) {
                    scrollListener.onScroll();
                }
            }
        }
        return true;
    }

    private void hideKeyboard() {
        View focus = activity.getCurrentFocus();
        inputMethodManager.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : getWindowToken(), 0);
    }

    public void setScrollEdit(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public interface ScrollListener {
        public void onScroll();
    }
}
