/*
 * An ExpandableListView that can draw the header of the topmost visible group pinned over the
 * rows. After the normal draw, it finds the group of the first visible row and gets or reuses that
 * group's header view from the adapter. It then works out a vertical offset so the next group's
 * header pushes the pinned one up, and paints it. The stored offset is used by dispatchTouchEvent
 * to send presses that land on the painted header to that header view. Pinning does nothing until
 * setSuspendEnabled(true) is called.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class SuspendExpandableListView extends ExpandableListView {

    private boolean suspendEnabled = false;
    private SuspendView suspendView;
    private SuspendViewContainer suspendViewContainer;

    public SuspendExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSuspendEnabled(boolean enabled) {
        this.suspendEnabled = enabled;
    }

    public boolean isSuspendEnabled() {
        return suspendEnabled;
    }

    public SuspendViewContainer getSuspendViewContainer() {
        return this.suspendViewContainer;
    }

    public void setSuspendViewContainer(SuspendViewContainer container) {
        this.suspendViewContainer = container;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Only the initial press is hit-tested. The header's rectangle is its layout box
            // shifted by the stored draw offset. A press inside it is handed to the header and
            // consumed instead of reaching the list.
            if (this.suspendEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (suspendView != null) {
                    View child = suspendView.view;
                    float x = ev.getX();
                    float y = ev.getY();
                    int left = child.getLeft();
                    int top = child.getTop() + suspendView.offset;
                    int right = child.getRight();
                    int bottom = child.getBottom() + suspendView.offset;
                    if (x < left || y < top || x >= right || y >= bottom) {
                    } else {
                        child.dispatchTouchEvent(ev);
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (this.suspendEnabled) {
            int first = getFirstVisiblePosition();
            long groupPos = getExpandableListPosition(first);
            int group = getPackedPositionGroup(groupPos);

            ExpandableListAdapter adapter = getExpandableListAdapter();
            Object object;
            // Nothing is pinned when there is no adapter or no group at that index.
            if (adapter != null && adapter.getGroupCount() > group) {
                object = adapter.getGroup(group);
            } else {
                return;
            }

            View view;
            // The cached header is rebuilt only when the adapter returns a different group object
            // by reference. A group whose data changed in place keeps the old view.
            if (suspendView == null || suspendView.group != object) {
                // the previous header view is reused as convertView
                SuspendView newSuspendView = new SuspendView();
                newSuspendView.view = adapter.getGroupView(group, true,
                        suspendView != null ? suspendView.view : null, null);
                newSuspendView.group = object;
                suspendView = newSuspendView;

                view = suspendView.view;
                // The header is measured at the list's exact width with unbounded height, so its
                // measured height is its natural height.
                int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
                view.measure(widthSpec, MeasureSpec.UNSPECIFIED);
            } else {
                view = suspendView.view;
            }

            groupPos = getPackedPositionForGroup(group + 1);
            int nextPos = getFlatListPosition(groupPos);
            int offset = 0;
            // When the next group's header is on screen and its top is above the pinned header's
            // bottom, the pinned header moves up by the overlap. For example, with a 100 px header
            // and the next header's top at 60, the offset is -40.
            if(nextPos <= getLastVisiblePosition()) {
                View currentView = getChildAt(nextPos - first);
                if(currentView != null) {
                    int top = currentView.getTop();
                    if (top < view.getMeasuredHeight())
                        offset = top - view.getMeasuredHeight();
                }
            } else if(getFirstVisiblePosition() == 0) {
                View currentView = getChildAt(0);
                if(currentView != null) {
                    offset = currentView.getTop();
                    if(offset < 0) offset = 0;
                }
            }

            suspendView.offset = offset;
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            canvas.translate(0f, offset);
            drawChild(canvas, view, getDrawingTime());
            canvas.translate(0f, -offset);
            // Scroll bars are drawn again so they stay on top of the pinned header.
            onDrawScrollBars(canvas);
        }
    }

    /**
     * Cached pinned header: the adapter view, the group object it was built for, and the last draw
     * offset, which is used for hit testing.
     */
    private static class SuspendView {
        private View view;
        private Object group;
        private int offset;
    }

    public interface SuspendViewContainer {
        void onSuspendViewChanged(View view);
        void onGroupSuspend(int group);
    }
}
