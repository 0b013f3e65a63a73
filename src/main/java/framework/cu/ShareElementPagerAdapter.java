/*
 * Pages a list of image views in a pager and drives a drag-to-dismiss gesture. Each view reports
 * scroll updates to updateItemState, which, for the current page only, sets the pager background
 * alpha and overlay visibility from the view's drag offset and tags the view for dismissal once it
 * is dragged far enough. On release a tagged view that is not zoomed in runs a dismiss animation
 * that fades the background and finishes the activity when done, and a click starts the same
 * animation directly. Only the four-argument constructor sets viewPager and overlayView, and the
 * release path needs both.
 */
package framework.cu;

import android.app.Activity;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.qualator.buyer.view.ImagePreviewItem;
import com.fenvolin.qualator.buyer.view.ShareElementDrawee;
import com.fenvolin.qualator.buyer.widget.adwidget.InterceptViewPager;
import com.qualator.wdimage.imagelib.view.zoomable.ZoomableGestureHelper;

import java.util.List;

public class ShareElementPagerAdapter extends PagerAdapter {

    private View.OnLongClickListener longClickListener;
    private List<ShareElementDrawee> drawees;
    private Activity activity;


    //gestureDetector
    private GestureDetector gestureDetector;
    private InterceptViewPager viewPager;

    private ImagePreviewItem overlayView;

    public ShareElementPagerAdapter(List<ShareElementDrawee> drawees, Activity activity) {
        this.drawees = drawees;
        this.activity = activity;
        gestureDetector = new GestureDetector(activity, new GestureListener());
    }

    public ShareElementPagerAdapter(List<ShareElementDrawee> drawees, Activity activity,
                                    InterceptViewPager viewPager, ImagePreviewItem overlayView) {
        this.drawees = drawees;
        this.activity = activity;
        this.viewPager = viewPager;
        this.overlayView = overlayView;
        gestureDetector = new GestureDetector(activity, new GestureListener());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager vpager = (ViewPager) container;

        drawees.get(position).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ShareElementDrawee viewItem = drawees.get(position);

                // Dismissal on release happens only if updateItemState has set the dismiss tag
                // during the drag.
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && viewItem != null && viewItem.isDismissTag()) {
                    // A view zoomed past its minimum scale keeps the release for panning instead
                    // of dismissing.
                    if(viewItem.getZoomableGestureHelper().getScale()>viewItem.getMinSizeScale()){
                        return false;
                    }

                    // Under 100 of vertical translation counts as near the top, e.g. getMTRANSY of
                    // -80 gives true and 120 gives false.
                    boolean bToTop = Math.abs(viewItem.getMTRANSY()) < 100 ? true : false;
                    viewItem.setNoHold(bToTop);
                    overlayView.setViewVisibility(View.GONE);

                    viewItem.setListener(new ShareElementDrawee.DismissListener() {
                        @Override
                        public void onDismiss() {
                            if (activity != null) {
                                activity.finish();
                            }
                        }

                        @Override
                        public void onUpdate(float scale) {
                            if (viewPager != null) {
                                // Scale maps to an alpha drop, e.g. scale 0.4 gives offsetAlpha
                                // 102 and a target of 153; a scale of 1 or more clamps to 255,
                                // giving a target of 0.
                                int offsetAlpha = (int) (scale * 255);
                                if(offsetAlpha >= 255){
                                    offsetAlpha = 255;
                                }
                                // The alpha is only ever lowered, so the background never
                                // brightens again during the animation.
                                if(viewPager.getBackground().getAlpha() >= 255 - offsetAlpha){
                                    viewPager.getBackground().setAlpha(255 - offsetAlpha);
                                }
                            }
                        }
                    });

                    // The animation starts from the current background alpha, so the fade
                    // continues from where dragging left it.
                    viewItem.startDismissAnimation(viewPager.getBackground().getAlpha());
                }

                return false;
            }
        });
        drawees.get(position).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    // Clearing the dismiss tag keeps the release that follows a long press from
                    // dismissing the page.
                    drawees.get(position).setDissmissTag(false);
                    longClickListener.onLongClick(null);
                }
                // Returning true consumes the long press even with no callback set, so no click
                // fires on release.
                return true;
            }
        });
        drawees.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RectF rectF = new RectF();
                drawees.get(position).getChildSize(rectF);
                if(rectF.width() == 0f || rectF.height() == 0f){
                    return;
                }

                if (overlayView != null) {
                    // The overlay is hidden before the animation, which starts from full alpha 255
                    // when there is no pager.
                    overlayView.setViewAlpha(0.0f);
                }

                ShareElementDrawee viewItem = drawees.get(position);

                viewItem.setListener(new ShareElementDrawee.DismissListener() {
                    @Override
                    public void onDismiss() {
                        if (activity != null) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onUpdate(float scale) {
                        if (viewPager != null) {
                            int offsetAlpha = (int) (scale * 255);
                            if(offsetAlpha >= 255){
                                offsetAlpha = 255;
                            }
                            if(viewPager.getBackground().getAlpha() >= 255 - offsetAlpha){
                                viewPager.getBackground().setAlpha(255 - offsetAlpha);
                            }
                        }
                    }
                });

                viewItem.startDismissAnimation(viewPager != null ? viewPager.getBackground().getAlpha() : 255);
            }
        });
        vpager.addView(drawees.get(position));
        drawees.get(position).setOnScrollUpdateListener(() -> updateItemState(position));
        return drawees.get(position);
    }

    private void updateItemState(int position) {
        // Updates from pages other than the one shown are ignored, so only the visible page
        // changes the shared background and overlay.
        if (viewPager == null || position != viewPager.getCurrentItem()) {
            return;
        }
        ShareElementDrawee item = drawees.get(position);
        ZoomableGestureHelper helper = item.getZoomableGestureHelper();
        int offsetAlpha = item.getOffsetAlpha();

        // A zoomed-in page counts as fully opaque, so panning never fades the background or tags
        // the view.
        if (helper.getScale() > item.getMinSizeScale()) {
            offsetAlpha = 255;
        }


        if(overlayView != null && helper != null){
            // The overlay hides below 250 and shows from 250 up, e.g. 249 hides and 250 shows; it
            // is changed only when it differs.
            if(overlayView.getViewVisibility() != (offsetAlpha < 250 ? View.GONE : View.VISIBLE)){
                overlayView.setViewVisibility(offsetAlpha < 250 ? View.GONE : View.VISIBLE);
            }
        }

        // Once the dismiss tag is set, drag updates stop writing the background alpha and leave it
        // to the dismiss listener.
        if (viewPager != null && viewPager.getBackground() != null && !item.isDismissTag()) {
            viewPager.getBackground().setAlpha(offsetAlpha);
        }

        // While a faded view is dragged, the tag follows the vertical offset: beyond 150 either
        // way sets it, e.g. -160 sets it and 120 clears it.
        if (helper.isDrag() && offsetAlpha < 250) {
            if (Math.abs(item.getMTRANSY()) > 150) {
                item.setDissmissTag(true);
            } else {
                item.setDissmissTag(false);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return drawees.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void removeItem(int position) {
        drawees.remove(position);
        notifyDataSetChanged();
    }

    public View.OnLongClickListener getOnLongClickListener() {
        return longClickListener;
    }

    public void setOnLongClickListener2(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE lets removeItem's notifyDataSetChanged rebuild all pages after the indices
        // shift.
        return POSITION_NONE;
    }


    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            activity.finish();
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (longClickListener != null) {
                longClickListener.onLongClick(null);
            }
        }
    }
}
