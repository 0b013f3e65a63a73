/*
 * Watches the activity window's visible height on every global layout and reports drops of more
 * than 200 pixels as the keyboard shown and rises of more than 200 as hidden, passing the change.
 * The first layout only records the starting height; the listener may be set or removed at any
 * time and a null listener is skipped.
 */
package com.jalnelix.android.lib.media.base.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightObserver {
    private View rootView;
    private int lastHeight;

    private KeyboardListener listener;

    public void setListener(KeyboardListener listener){
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }
    public interface KeyboardListener{
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    public KeyboardHeightObserver(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            Rect r = new Rect();
            KeyboardHeightObserver.this.rootView.getWindowVisibleDisplayFrame(r);

            int height = r.height();
            if(lastHeight == 0){
                lastHeight = height;
                return;
            }
            if(lastHeight == height){
                return;
            }

            // Example: 1800 to 1000 reports shown with 800; a change of 200 or less is ignored and
            // lastHeight kept, so small changes add up until they pass 200.
            if(lastHeight - height > 200){
                if(listener != null){
                    listener.onKeyboardShown(lastHeight - height);
                }
                lastHeight = height;
                return;
            }

            if(height - lastHeight > 200){
                if(listener != null){
                    listener.onKeyboardHidden(height - lastHeight);
                }
                lastHeight = height;
                return;
            }
            }
      });
    }
}
