/*
 * A read-only variant of the tag view: because it reports itself as not editable, the parent's
 * onDraw skips the frame and icons.
 */
package com.jalnelix.android.lib.media.image.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EditTagGuidView extends EditTagView{

    public EditTagGuidView(Context context) {
        this(context, null);
    }

    public EditTagGuidView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTagGuidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * Returning false leaves every touch unconsumed, so the parent's click on press and its
     * dragging never run, and events pass on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
