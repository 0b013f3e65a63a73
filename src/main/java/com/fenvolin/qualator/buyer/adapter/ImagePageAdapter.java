/*
 * Drives a ViewPager whose pages are the ShareElementDrawee views in a prebuilt list, with a
 * drag-down or tap gesture that closes the activity. For each page, instantiateItem attaches
 * touch, long-click, click and scroll listeners. Scroll updates go to updateDraweeForPosition,
 * which fades the pager background and shows or hides the overlay from the drawee's offset alpha.
 * It also marks the drawee as dismissible once the drag is far enough. When the finger lifts on a
 * marked drawee, or the page is clicked, an exit animation fades the background further and
 * finishes the activity. The pager and overlay are optional, and every use of them checks for
 * null.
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

import com.fenvolin.qualator.buyer.view.OverlayController;
import com.fenvolin.qualator.buyer.view.ShareElementDrawee;
import com.fenvolin.qualator.buyer.widget.adwidget.InterceptViewPager;
import com.qualator.wdimage.imagelib.view.zoomable.ZoomableGestureHelper;

import java.util.List;

/**
 * Image Preview Page Adapter
 */
public class ImagePageAdapter extends PagerAdapter {

    /**
     * Each list element is both the data and the page view, and a page's position is its index in
     * this list.
     */
    private List<ShareElementDrawee> drawees;
    private Activity activity;
    private View.OnLongClickListener longClickListener;
    private GestureDetector gestureDetector;
    /**
     * Both this field and overlayController stay null when the two-argument constructor is used.
     */
    private InterceptViewPager viewPager;
    private OverlayController overlayController;


    public ImagePageAdapter(List<ShareElementDrawee> drawees, Activity activity) {
        this.drawees = drawees;
        this.activity = activity;
        gestureDetector = new GestureDetector(activity, new ImagePageGestureListener());
    }

    public ImagePageAdapter(List<ShareElementDrawee> drawees, Activity activity, InterceptViewPager viewPager, OverlayController overlayController) {
        this.drawees = drawees;
        this.activity = activity;
        this.viewPager = viewPager;
        this.overlayController = overlayController;
        gestureDetector = new GestureDetector(activity, new ImagePageGestureListener());
    }

    /**
     * A confirmed single tap finishes the activity, and a long press calls the long-click listener
     * with a null view.
     */
    class ImagePageGestureListener extends GestureDetector.SimpleOnGestureListener {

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
        // The page object returned by instantiateItem is the view itself, so identity comparison
        // is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The container is cast to ViewPager, so this adapter only works inside one.
        final ViewPager pager = (ViewPager) container;
        drawees.get(position).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ShareElementDrawee cContainer = drawees.get(position);
                // The exit starts only when the gesture ends (up or cancel) and an earlier drag
                // has set the dismiss tag.
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) &&
                        null != cContainer && cContainer.isDismissTag()) {
                    // If the image is zoomed in past its minimum scale, the exit is skipped and
                    // the touch goes on as normal.
                    if(cContainer.getZoomableGestureHelper().getScale()>cContainer.getMinSizeScale()){
                        return false;
                    }
                    // The hold flag is cleared once the vertical offset reaches 100. For example,
                    // an offset of -60 sets noHold to true and -120 sets it to false.
                    cContainer.setNoHold(Math.abs(cContainer.getMTRANSY())>=100?false:true);
                    if (null != overlayController) {
                        overlayController.setViewVisibility(View.GONE);
                    }
                    cContainer.setListener(new ShareElementDrawee.TransitionListener() {
                        @Override
                        public void onUpdate(float v) {
                            if (null != viewPager) {
                                // The progress v is mapped to 0..255 and capped, and the
                                // background alpha is only ever lowered toward 255 - alpha. For
                                // example, v = 0.4 gives 102 and a target of 153; if the current
                                // alpha is 120 it stays 120, so the background never brightens
                                // during the exit.
                                int alpha = (int) (v * 255);
                                alpha = alpha >= 255 ? 255 : alpha;
                                int currValue = viewPager.getBackground().getAlpha();
                                if (currValue >= (255 - alpha)) {
                                    viewPager.getBackground().setAlpha(255 - alpha);
                                }

                            }
                        }

                        @Override
                        public void onFinish() {
                            if (null != activity) {
                                activity.finish();
                            }
                        }
                    });
                    // The animation starts from the current background alpha, or from fully opaque
                    // when there is no pager.
                    cContainer.startExitAnimation(null != viewPager ? viewPager.getBackground().getAlpha() : 255);

                }
                // Returning false lets the drawee still handle the event for zooming, clicks and
                // long clicks.
                return false;
            }
        });

        /**长按事件**/
        drawees.get(position).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != longClickListener) {
                    // A long press clears the dismiss tag, so lifting the finger afterward does
                    // not start the exit.
                    drawees.get(position).setDissmissTag(false);
                    longClickListener.onLongClick(null);
                }
                // The long click is always consumed, even when no listener is set.
                return true;
            }
        });
        drawees.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RectF rectF=new RectF();
                drawees.get(position).getChildSize(rectF);
                // A child with zero width or height means there is no measured image yet, so the
                // click is ignored.
                if (rectF.width()==0||rectF.height()==0){
                    return;
                }
                if (null != overlayController) {
                    // A click hides the overlay by setting its alpha to 0, while the drag-release
                    // path sets it to GONE.
                    overlayController.setViewAlpha(0);
                }
                ShareElementDrawee cContainer = drawees.get(position);
                cContainer.setListener(new ShareElementDrawee.TransitionListener() {
                    @Override
                    public void onUpdate(float v) {
                        if (null != viewPager) {
                            int alpha = (int) (v * 255);
                            alpha = alpha >= 255 ? 255 : alpha;
                            int currValue = viewPager.getBackground().getAlpha();
                            if (currValue >= (255 - alpha)) {
                                viewPager.getBackground().setAlpha(255 - alpha);
                            }

                        }
                    }

                    @Override
                    public void onFinish() {
                        if (null != activity) {
                            activity.finish();
                        }
                    }
                });
                cContainer.startExitAnimation(null != viewPager ? viewPager.getBackground().getAlpha() : 255);
            }
        });

        pager.addView(drawees.get(position));
        // Each scroll update on the drawee refreshes the fade for this page's position.
        drawees.get(position).setOnScrollUpdateListener(() -> updateDraweeForPosition(position));
        return drawees.get(position);
    }

    private void updateDraweeForPosition(int position) {
        // Only the page currently shown may change the shared background and overlay. Without a
        // pager, every page updates them.
        if (viewPager != null && position != viewPager.getCurrentItem()) {
            return;
        }

        ShareElementDrawee drawee = drawees.get(position);
        ZoomableGestureHelper zHelper = drawee.getZoomableGestureHelper();
        int alpha = drawee.getOffsetAlpha();

        // While zoomed in, the alpha is forced to fully opaque, so panning a zoomed image does not
        // fade anything.
        if (zHelper.getScale() > drawee.getMinSizeScale()) {
            alpha = 255;
        }

        if (overlayController != null && zHelper != null) {
            // The overlay shows only at alpha 250 or above, so 249 hides it and 250 shows it.
            // Visibility is set only when it actually changes.
            int visibility = (alpha < 250 ? View.GONE : View.VISIBLE);
            if (overlayController.getViewVisibility() != visibility) {
                overlayController.setViewVisibility(visibility);
            }
        }

        // Once the dismiss tag is set, the background is left for the exit animation to control.
        if (viewPager != null && viewPager.getBackground() != null && !drawee.isDismissTag()) {
            viewPager.getBackground().setAlpha(alpha);
        }

        // The tag is recomputed on every drag update while faded, so it can be cleared again. For
        // example, a translation of 160 sets it, and dragging back to 140 clears it.
        if (zHelper.isDrag() && alpha < 250) {
            drawee.setDissmissTag(Math.abs(drawee.getMTRANSY()) > 150);
        }
    }

    /**
     * Because getItemPosition returns POSITION_NONE, the pager destroys and rebuilds its pages
     * after the removal, which reassigns positions.
     */
    public void removeItem(int position) {
        drawees.remove(position);
        notifyDataSetChanged();
    }

    public View.OnLongClickListener getOnLongClickListener() {
        return longClickListener;
    }

    /**
     * This listener is called by each page's long click and by the gesture listener's long press,
     * both with a null view.
     */
    public void setOnLongClickListener2(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
