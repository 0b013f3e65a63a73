/*
 * Shows a list of ready-made zoomable image views as swipeable pages, one view per page, and
 * closes the host activity when a page is tapped. Each page gets a touch listener and a click
 * listener when it is instantiated. The touch listener passes events to one gesture detector
 * shared by all pages, and only once the image's content size is known. A confirmed single tap
 * finishes the activity, and a long press goes to the optional long-click listener.
 */
package com.jalnelix.android.wdb.follow.adapter;

import android.app.Activity;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;

import java.util.List;

public class FollowImagePageAdapter extends PagerAdapter {
    private final Activity activity;
    private final List<RegionDecodeZoomableDrawee> images;
    private View.OnLongClickListener longClickListener;
    /**
     * Built once in the constructor and shared by every page, so taps and long presses from any
     * page reach the same GestureListener.
     */
    private final GestureDetector gestureDetector;

    public FollowImagePageAdapter(List<RegionDecodeZoomableDrawee> images, Activity activity) {
        this.images = images;
        this.activity = activity;
        this.gestureDetector = new GestureDetector(activity, new GestureListener());
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop every current page on notifyDataSetChanged
        // and instantiate them again, so pages after a removeItem are rebuilt with their new
        // indices.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void removeItem(int position) {
        // The constructor keeps the caller's list rather than a copy, so this removal changes that
        // list too; position must be a valid index.
        images.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ViewPager viewPager = (ViewPager) container;
        images.get(position).setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                RectF childSize = new RectF();
                images.get(position).getChildSize(childSize);
                // 图片尺寸未就绪时不处理手势
                if (childSize.width() != 0 && childSize.height() != 0) {
                    gestureDetector.onTouchEvent(event);
                }
                // Returning false leaves the event unconsumed, so the zoomable view still handles
                // it; the detector only watches.
                return false;
            }
        });
        images.get(position).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                RectF childSize = new RectF();
                images.get(position).getChildSize(childSize);
                if (childSize.width() != 0 && childSize.height() != 0) {
                    activity.finish();
                    // Passing zero animations right after finish closes the screen with no exit
                    // transition.
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        viewPager.addView(images.get(position));
        return images.get(position);
    }

    public View.OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            activity.finish();
            // This fires only after the double-tap timeout has passed, so a double tap does not
            // close the screen.
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (longClickListener != null) {
                // The listener is given null instead of a view, so it must not use its argument.
                longClickListener.onLongClick(null);
            }
        }

    }
}
