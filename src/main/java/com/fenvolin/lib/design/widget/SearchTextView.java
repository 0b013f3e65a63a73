/*
 * Customises the AppCompat SearchView. After inflation it removes the side margins of the edit
 * frame. It wraps any query listener in a proxy that clears focus once the listener reports a
 * submitted query as handled.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.fenvolin.lib.design.R;

public class SearchTextView extends SearchView{
    private QueryTextListenerProxy proxyListener;
    public SearchTextView(Context context) {
        super(context);
    }

    public SearchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Zeroes the left and right margins. Only MarginLayoutParams hold margins, so params of
        // any other type are left as they are.
        View editFrame = findViewById(R.id.search_edit_frame);
        ViewGroup.LayoutParams layoutParams = editFrame.getLayoutParams();
        if(layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) layoutParams;
            params.leftMargin = 0;
            params.rightMargin = 0;
        }
    }

    @Override
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        // The proxy is registered with the superclass only once, and later calls just swap its
        // delegate. A null listener keeps the proxy in place but makes both callbacks return
        // false.
        if(proxyListener == null){
            proxyListener = new QueryTextListenerProxy();
            super.setOnQueryTextListener(proxyListener);
        }
        proxyListener.delegate = listener;
    }

    public static class SearchTextAutoComplete extends SearchAutoComplete{

        public SearchTextAutoComplete(Context context) {
            super(context);
        }

        public SearchTextAutoComplete(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SearchTextAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return super.onKeyUp(keyCode, event);
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // Returns false for every key, so no key is reported as handled here before the input
            // method gets it, and the superclass's handling is skipped.
            return false;
        }

        @Override
        public void onEditorAction(int actionCode) {
            super.onEditorAction(actionCode);
        }
    }

    private class QueryTextListenerProxy implements OnQueryTextListener {

        OnQueryTextListener delegate;

        @Override
        public boolean onQueryTextSubmit(String query) {
            if(delegate != null){
                boolean result =  delegate.onQueryTextSubmit(query);
                // Focus is cleared only when the delegate handled the submit; its result is passed
                // back unchanged.
                if(result){
                    clearFocus();
                }
                return result;
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if(delegate != null){
                return delegate.onQueryTextChange(newText);
            }
            return false;
        }
    }

}
