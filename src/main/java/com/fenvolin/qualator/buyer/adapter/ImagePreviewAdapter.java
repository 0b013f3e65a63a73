/*
 * Drives a ViewPager whose pages are the RegionDecodeZoomableDrawee views in a prebuilt list, and
 * closes the activity when the user taps. Each page passes its touch events to one shared
 * GestureDetector. On that detector, a confirmed single tap finishes the activity and a long press
 * calls the stored long-click listener. A page click also finishes the activity, with no closing
 * animation. Both paths ignore touches while the drawee's child has zero width or height.
 * removeItem works together with getItemPosition returning POSITION_NONE, so the pages are rebuilt
 * after each removal.
 */
package com.fenvolin.qualator.buyer.adapter;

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

/**
 * Image Preview Page Adapter
 */
public class ImagePreviewAdapter extends PagerAdapter {
    private List<RegionDecodeZoomableDrawee> drawees;
    private View.OnLongClickListener longClickListener;
    private GestureDetector gestureDetector;
    private Activity activity;

    public ImagePreviewAdapter(List<RegionDecodeZoomableDrawee> drawees, Activity activity) {
        this.drawees = drawees;
        this.activity = activity;
        // One detector is shared by all pages and is fed only by the pages' touch listeners.
        gestureDetector = new GestureDetector(activity, new ImagePreviewGestureListener());
    }

    class ImagePreviewGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            activity.finish();
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (null != longClickListener) {
                // The listener gets a null view, so it cannot tell which page was pressed.
                longClickListener.onLongClick(null);
            }
        }
    }

    @Override
    public int getCount() {
        return drawees.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ViewPager pager = (ViewPager) container;
        drawees.get(position).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RectF rectF=new RectF();
                drawees.get(position).getChildSize(rectF);
                // Until the child has a nonzero size, touches skip the detector, so taps and long
                // presses do nothing.
                if (rectF.width()==0||rectF.height()==0){
                    return false;
                }
                // The event is also left unconsumed, so the drawee still handles zooming and
                // clicks.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        drawees.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RectF rectF=new RectF();
                drawees.get(position).getChildSize(rectF);
                if (rectF.width()==0||rectF.height()==0){
                    return;
                }
                activity.finish();
                // Passing zero for both animations removes the window transition, so the activity
                // closes instantly.
                activity.overridePendingTransition(0, 0);
            }
        });

        pager.addView(drawees.get(position));
        return drawees.get(position);
    }

    public void removeItem(int position) {
        drawees.remove(position);
        notifyDataSetChanged();
    }

    public View.OnLongClickListener getOnLongClickListener() {
        return longClickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so notifyDataSetChanged recreates all pages rather
        // than keeping stale views.
        return POSITION_NONE;
    }

}
