package com.jalnelix.android.lib.media.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

/**
 * Draws a view that is never shown into a bitmap, on a looper thread of its own: execute() starts the
 * thread and calls onContainerCreated() on it; a subclass builds its view there, hands it to setContent(),
 * lays it out, captures it and stops the thread.
 */
public class ViewShotHelper {
    private final Context appContext;
    private HandlerThread thread;
    private View content;

    public ViewShotHelper(Context context) {
        this.appContext = context == null ? null : context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    public void execute() {
        thread = new HandlerThread("\u200bcom.jalnelix.android.lib.media.util.ViewShotHelper");
        ShadowThread.setThreadName(thread, "\u200bcom.jalnelix.android.lib.media.util.ViewShotHelper").start();
        new Handler(thread.getLooper()).post(this::onContainerCreated);
    }

    protected void onContainerCreated() {
    }

    public void setContent(View view) {
        this.content = view;
    }

    /**
     * Measures the content at the exact size of its layout params and lays it out from the top left.
     */
    public void layout() {
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        content.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
    }

    public Bitmap capture() {
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void stop() {
        if (thread != null) {
            thread.quitSafely();
        }
    }
}
