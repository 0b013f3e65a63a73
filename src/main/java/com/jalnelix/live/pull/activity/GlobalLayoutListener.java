package com.jalnelix.live.pull.activity;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * While the soft keyboard covers the lower quarter of the window (a comment is being written) the
 * bottom bar hides; it comes back when the keyboard closes.
 */
final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final PullStreamActivity activity;

    GlobalLayoutListener(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int height = decor.getHeight();
        boolean keyboardShown = height > 0 && height - visible.bottom > height / 4;
        activity.bottomLayout.setVisibility(keyboardShown ? View.INVISIBLE : View.VISIBLE);
    }
}
