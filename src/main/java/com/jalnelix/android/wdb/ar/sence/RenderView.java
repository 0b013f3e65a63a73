/*
 * The surface the scene manager draws through: FrameRenderer gets GL-thread surface and frame
 * callbacks, queueEvent runs tasks on that thread, and SurfaceCallBack gets UI-side size,
 * visibility and touch events.
 */
package com.jalnelix.android.wdb.ar.sence;

import android.view.MotionEvent;

public interface RenderView {
    void setFrameRenderer(FrameRenderer frameRenderer);
    void queueEvent(Runnable runnable);
    void setSurfaceCallBack(SurfaceCallBack callBack);


    interface FrameRenderer {
        void onSurfaceCreated();
        void onSurfaceChanged(int width, int height);
        void onDrawFrame(int width, int height);
        void onSurfaceDestroyed();
    }

    interface SurfaceCallBack{

        void onSizeChanged(int w, int h);

        void onVisibilityChanged(boolean visible);

        boolean onTouchEvent(MotionEvent event);

    }

}
