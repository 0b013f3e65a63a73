package com.jalnelix.android.lib.video.tx.edit.common.widget.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's layers over the preview (the subtitles). While touch is on, a finger drags the
 * topmost layer.
 */
public class TCLayerViewGroup extends FrameLayout {

    private final List<TCLayerOperationView> operationViews = new ArrayList<>();
    private boolean enableTouch = true;
    private int videoHeight;
    private int videoWidth;
    private float lastX;
    private float lastY;

    public TCLayerViewGroup(Context context) {
        super(context);
    }

    public TCLayerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The size of the video the layers are put on. */
    public void initLayerSize(int videoHeight, int videoWidth) {
        this.videoHeight = videoHeight;
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }

    public void addOperationView(TCLayerOperationView view) {
        operationViews.add(view);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public int getOperationViewCount() {
        return operationViews.size();
    }

    public TCLayerOperationView getOperationView(int index) {
        return operationViews.get(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableTouch || operationViews.isEmpty()) {
            return false;
        }
        TCLayerOperationView top = operationViews.get(operationViews.size() - 1);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            top.moveBy(event.getX() - lastX, event.getY() - lastY);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
