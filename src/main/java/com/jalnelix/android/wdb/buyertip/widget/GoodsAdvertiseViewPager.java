/*
 * Shows a list of tip images in an auto-playing pager with a circle or number indicator, and
 * changes the pager's scale as the user swipes. The layout inflated in the constructor supplies
 * the pager and both indicators. setPagerAdapter installs an AdvertiseAdapter and shows or hides
 * the views depending on whether it has items. During a scroll, the scroll-state and scroll
 * callbacks fix a direction for the gesture and blend the ratios of the two pages involved,
 * passing the result to the pager's setScale. Auto play starts and stops on attach, detach,
 * temporary detach and window visibility changes. AdvertiseAdapter builds one image view per item,
 * computes and clamps each item's ratio, and on click passes a bundle with every item's label to
 * WDBRoute.commentImage.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.business.ui.CircleViewPagerIndicator;
import com.jalnelix.android.wdb.business.ui.adwidget.MyAutoPlayViewPager;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.widget.TipItem;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.buyertip.AppUtil2;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdvertiseViewPager extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Ratio bounds. instantiateItem clamps every item's ratio to the range 0.8 to 1.2, and
     * onPageScrolled applies the upper cap again.
     */
    public static float MAX_SCALE = 1.2f;
    public static float MIN_SCALE = 0.8f;

    private MyAutoPlayViewPager pager;
    private CircleViewPagerIndicator circleIndicator;
    private GoodsNumberViewPagerIndicator numberIndicator;

    private boolean hasData;
    private boolean isDragging;
    /**
     * Set when a drag or settle starts; the next onPageScrolled reads the offset to choose a
     * direction, then clears it.
     */
    private boolean needsDirection;

    /**
     * 顺序滑动
     */
    private static final int DIRECTION_LEFT = 0;

    /**
     * 逆序滑动
     */
    private static final int DIRECTION_RIGHT = 1;
    private static final float HALF_THRESHOLD = 0.5f;
    /**
     * Remains -1 until the first drag or settle. The default branch then scales from item 0 to
     * item 0.
     */
    private int scrollDirection = -1;

    /**
     * Values for setCircleViewPagerLayout; LAYOUT_TOP changes nothing.
     */
    public static final int LAYOUT_LEFT_BOTTOM = 1;
    public static final int LAYOUT_TOP = 2;
    public static final int LAYOUT_CENTER_BOTTOM = 3;

    public static final int MODE_CIRCLE = 1;
    public static final int MODE_NUMBER = 2;
    public static final int MODE_BOTH = 3;

    public GoodsAdvertiseViewPager(Context context) {
        this(context, null);
    }

    public GoodsAdvertiseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.wdb_buyer_tips_img_viewpager, this, true);
        this.pager = findViewById(R.id.viewpager);
        this.circleIndicator = findViewById(R.id.indicator);
        this.numberIndicator = findViewById(R.id.indicator_num);
        pager.requestDisallowInterceptTouchEvent(true);
        // Starts hidden until an adapter with items is set.
        setHasData(false);

        pager.addOnPageChangeListener(this);
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
        // Only the pager and the circle indicator are toggled; the number indicator keeps the
        // visibility set by switchToNumberIndicator.
        if (hasData) {
            pager.setVisibility(VISIBLE);
            circleIndicator.setVisibility(VISIBLE);
        } else {
            pager.setVisibility(GONE);
            circleIndicator.setVisibility(GONE);
        }
    }

    public void setCircleViewPagerLayout(int layout) {
        // Both indicators get this same params object, and the margins are raw pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (layout) {
            case LAYOUT_LEFT_BOTTOM:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(25, 0, 0, 10);
                this.circleIndicator.setLayoutParams(params);
                this.numberIndicator.setLayoutParams(params);
                break;
            case LAYOUT_TOP:

                break;
            case LAYOUT_CENTER_BOTTOM:
                params.setMargins(0, 0, 0, 10);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                this.circleIndicator.setLayoutParams(params);
                this.numberIndicator.setLayoutParams(params);
                break;
        }
    }

    public void switchToNumberIndicator() {
        // The pager's indicator is switched even with no data; only the visibility change depends
        // on hasData.
        if (hasData) {
            numberIndicator.setVisibility(VISIBLE);
            circleIndicator.setVisibility(GONE);
        }

        pager.setIndicator(numberIndicator);
    }

    public void setScale(float scale) {
        pager.setScale(scale);
    }

    public void setPagerAdapter(AdvertiseAdapter adapter) {
        pager.setAdapter(adapter);
        // Every adapter change calls setIndicator with the circle indicator, so
        // switchToNumberIndicator has to be called after this to use the number indicator.
        pager.setIndicator(circleIndicator);

        if (adapter!=null && adapter.getCount() > 0) {
            setHasData(true);
        } else {
            setHasData(false);
        }

    }

    public void startAutoPlay() {
        pager.startAutoPlay();
    }

    public void setAutoPlay(boolean needAutoPlay) {
        pager.setNeedAutoLoad(needAutoPlay);
    }

    public void setRecyclePlay(boolean needRecycle) {
        pager.setRecycle(needRecycle);
    }

    public void stopAutoPlay() {
        pager.stopAutoPlay();
    }

    public List<TipItem> getData() {

        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            // Assumes the pager's adapter is the AdvertiseAdapter passed in, and returns that
            // adapter's live list, not a copy.
            return ((AdvertiseAdapter) adapter).getItems();
        }

        return null;
    }

    public void clearData() {
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            ((AdvertiseAdapter) adapter).clearItems();
        }
    }

    public void setBlur(int alpha) {
        // Values outside 0 to 100 are ignored.
        if (alpha >= 0 && alpha <= 100) {
            this.pager.setBitmapAlpha(alpha);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        stopAutoPlay();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        startAutoPlay();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        switch (visibility) {
            case View.VISIBLE:
                startAutoPlay();
                break;
            case View.GONE:
            case View.INVISIBLE:
                stopAutoPlay();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Returns early when the adapter has no items, since there are no ratios to blend.
        if (getData().isEmpty()) {
            return;
        }
        // Direction is fixed by the first scroll callback after a drag, or a settle without one,
        // starts. An offset below 0.5 means forward, from position to position + 1. Dragging back
        // from page 2 reports position 1 at an offset near 0.99, so it counts as backward.
        int fromPos;
        int toPos;
        //表示刚开始滑动
        if (needsDirection) {
            //滑动到一半以前都归属于当前
            if (HALF_THRESHOLD > positionOffset) {
                scrollDirection = DIRECTION_LEFT;
            } else {
                scrollDirection = DIRECTION_RIGHT;
            }
            needsDirection = false;
        }
        // A backward scroll flips the offset so it still runs from 0 to 1 starting at the page
        // left behind: an offset of 0.7 while going back from page 2 to page 1 becomes 0.3.
        switch (scrollDirection) {
            case DIRECTION_LEFT: //顺序滑动
                fromPos = position;
                toPos = position + 1;
                break;
            case DIRECTION_RIGHT:
                fromPos = position + 1;
                toPos = position;
                positionOffset = 1 - positionOffset;
                break;
            default:
                fromPos = 0;
                toPos = 0;
                positionOffset = 0;
                //不合法的情况
        }
        // Clamps both indices into the item range, so position + 1 on the last page maps to the
        // last page.
        if (fromPos < 0) {
            fromPos = 0;
        }
        if (fromPos >= getData().size()) {
            fromPos = getData().size() - 1;
        }
        if (toPos < 0) {
            toPos = 0;
        }
        if (toPos >= getData().size()) {
            toPos = getData().size() - 1;
        }

        float minScale = ((AdvertiseAdapter) pager.getAdapter()).getItems().get(fromPos).ratio;
        float maxScale = ((AdvertiseAdapter) pager.getAdapter()).getItems().get(toPos).ratio;
        // Only the upper bound is applied here; the lower bound was already set in
        // instantiateItem.
        minScale = minScale > MAX_SCALE ? MAX_SCALE : minScale;
        maxScale = maxScale > MAX_SCALE ? MAX_SCALE : maxScale;
        //由fromPos的比例过渡到toPos的比例
        float newScale = minScale + (maxScale - minScale) * positionOffset;
        pager.setScale(newScale);
    }

    @Override
    public void onPageSelected(int position) {
        // Sends an analytics event for each selected page.
        WDUT.commitClickEvent("item_picture_slide");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The transition into dragging, or settling without a drag, requests a new direction. Any
        // other state change clears isDragging.
        if (!isDragging && state == ViewPager.SCROLL_STATE_DRAGGING) {
            //decide direction
            isDragging = true;
            needsDirection = true;
        } else {
            // A settle without a drag before it, such as a smooth scroll started in code, also
            // asks for a new direction.
            if (!isDragging && state == ViewPager.SCROLL_STATE_SETTLING) {
                needsDirection = true;
            }
            isDragging = false;
        }
    }

    public static class AdvertiseAdapter extends PagerAdapter {
        private Context context;
        private GoodsAdvertiseViewPager owner;
        private int layoutMode;
        /**
         * A separate list filled from the one passed in, so later changes to the caller's list do
         * not show up here; the TipItem objects are shared, and their ratio fields are written in
         * instantiateItem.
         */
        private List<TipItem> items = new ArrayList<>();
        /**
         * Lets only the first creation of page 0 set the owner's scale, so recreating it later
         * does not override the blended value.
         */
        private boolean firstItemScaled = false;

        public AdvertiseAdapter(Context context, GoodsAdvertiseViewPager owner, int layoutMode,
                                List<TipItem> items) {
            this.context = context;
            this.layoutMode = layoutMode;
            this.owner = owner;

            if (items != null && items.size() > 0) {
                this.items.clear();
                this.items.addAll(items);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public List<TipItem> getItems() {
            return items;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Positions past the end of the list return null and add nothing.
            if (position < items.size()) {
                final TipItem item = items.get(position);
                final WdImageView imageView = new WdImageView(context);
                final int windowWidth = AppUtil2.getScreenWidth(AppUtil2.getAppContext());

                imageView.load(Uri.parse(AppUtil2.appendImageSizeParams(item.label)));
                imageView.setUseRegionDecode(2);

                // Passes 1.0 as the default to getImageRatio, then clamps the result: 1.5 becomes
                // 1.2 and 0.5 becomes 0.8.
                item.ratio = WDBImageRadioUtils.getImageRatio(item.label, 1.f);
                if (item.ratio > MAX_SCALE) {
                    item.ratio = GoodsAdvertiseViewPager.MAX_SCALE;
                }
                if (item.ratio < MIN_SCALE) {
                    item.ratio = GoodsAdvertiseViewPager.MIN_SCALE;
                }
                // Uses the clamped ratio, so the click bundle pairs this height with the ratio it
                // sends. Width 1080 at ratio 1.0 gives 1080.
                final int imageHeight = Math.round(windowWidth * item.ratio);

                if (position == 0 && !firstItemScaled) {
                    this.owner.setScale(item.ratio);
                    firstItemScaled = true;
                }

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WDUT.trackClickEvent("item_picture");

                        //urls
                        ArrayList<String> listUrl = new ArrayList<String>();
                        // Builds the label list at click time, so it reflects the items held at
                        // that moment.
                        for (TipItem tipItem : items) {
                            listUrl.add(tipItem.label);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("listUrl", listUrl);
                        bundle.putInt("position", position);
                        bundle.putFloat("ratio", item.ratio);
                        bundle.putInt("width", windowWidth);
                        bundle.putInt("height", imageHeight);
                        WDBRoute.commentImage(context, bundle);

                    }
                });
                // The view is added to the container and the same object is returned, because
                // isViewFromObject compares the view with that object.
                container.addView(imageView);
                return imageView;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public void clearItems() {
            if (items != null) {
                items.clear();

                // Tells the pager the data changed; getCount now returns 0.
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
