/*
 * Draws a row of identical point bitmaps with an indicator bitmap on top that marks the current
 * page. The count, position and scroll fraction come from an IndicatorAdapter. One adapter follows
 * a ViewPager continuously as it scrolls, and the other jumps between pages of a BannerView.
 * Adapters trigger a redraw through notifyChanged and a remeasure through notifyInvalidated, via
 * the observer held here. Every cell takes the larger width of the two bitmaps, and cells are
 * separated by spacing.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.lib.design.R;

public class PagerIndicator extends View {

    private IndicatorAdapter adapter;

    private Bitmap pointBitmap;
    private Bitmap indicatorBitmap;
    /**
     * Gap in pixels between cells.
     */
    private float spacing;

    private boolean centered;

    /**
     * A change only moves the indicator, so a redraw is enough. An invalidation may change the
     * page count, and with it the wanted width, so it remeasures.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            postInvalidate();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            requestLayout();
        }
    };

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerIndicator, defStyle, 0);

        int indicator = a.getResourceId(R.styleable.PagerIndicator_ld_indicatorSrc, R.drawable.design_ic_pager_indicator);
        int point = a.getResourceId(R.styleable.PagerIndicator_ld_indicatorPointSrc, R.drawable.design_ic_pager_indicator_point);
        centered = a.getBoolean(R.styleable.PagerIndicator_ld_indicatorCentered, true);
        float space = a.getDimension(R.styleable.PagerIndicator_ld_indicatorSpace, -1);

        a.recycle();

        setIndicator(indicator);
        setPoint(point);
        // A negative space means the attribute was absent, so the spacing falls back to half the
        // indicator width, e.g. a 20px indicator gives a spacing of 10.
        setSpace((int) (space < 0 ? indicatorBitmap.getWidth()/2f : space));
    }

    public void setIndicator(Bitmap indicatorBitmap) {
        this.indicatorBitmap = indicatorBitmap;
    }

    public void setIndicator(int indicator) {
        setIndicator(loadBitmap(indicator));
    }

    public void setIndicator(Drawable indicator) {
        setIndicator(toBitmap(indicator));
    }

    public void setPoint(Bitmap pointBitmap) {
        this.pointBitmap = pointBitmap;
    }

    public void setPoint(int point) {
        setPoint(loadBitmap(point));
    }

    public void setPoint(Drawable point) {
        setPoint(toBitmap(point));
    }

    private Bitmap loadBitmap(int resId) {
        return toBitmap(getResources().getDrawable(resId));
    }

    public void setSpace(int spacing){
        this.spacing = spacing;
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is. Any other drawable is rendered once at its
     * intrinsic size, which must be positive for Bitmap.createBitmap to accept it.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {

            return ((BitmapDrawable) drawable).getBitmap();

        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    public void setViewPager(ViewPager viewPager){
        IndicatorAdapter adapter = new ViewPagerIndicatorAdapter(viewPager);
        setAdapter(adapter);
    }

    public void setBannerView(BannerView bannerView){
        IndicatorAdapter adapter = new BannerIndicatorAdapter(bannerView);
        setAdapter(adapter);
    }

    /**
     * The observer is removed from the previous adapter before being added to the new one, so the
     * old adapter can no longer trigger redraws. notifyInvalidated then forces a remeasure for the
     * new count.
     */
    public void setAdapter(IndicatorAdapter adapter){
        if(this.adapter != null){
            this.adapter.unregisterObserver(dataObserver);
        }
        this.adapter = adapter;
        this.adapter.registerObserver(dataObserver);

        this.adapter.notifyInvalidated();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(adapter == null || adapter.getCount2() <= 0){
            return;
        }

        if(pointBitmap == null || indicatorBitmap == null)
            return;

        int count = adapter.getCount2();
        int position = adapter.getPosition();

        // Nothing is drawn when the adapter reports a position outside 0 to count-1.
        if(count == 0 || position >= count || position < 0)
            return;

        int w = Math.max(indicatorBitmap.getWidth(), pointBitmap.getWidth());
        int h = Math.max(indicatorBitmap.getHeight(), pointBitmap.getHeight());

        float left = getPaddingLeft();
        float top = getPaddingTop();

        if(centered){
            // Centering: the row spans w*count plus count-1 gaps. Example: inner width 200, w 20,
            // count 3 and spacing 10 give a row of 80, so left grows by 100-40 = 60.
            left += (getWidth() - getPaddingLeft() -getPaddingRight())/2f - (w * count + (count -1) * spacing)/2f;
            top += (getHeight() - getPaddingTop() -getPaddingBottom())/2f - h/2.0f;
        }

        // Step from one cell to the next, truncated to whole pixels, e.g. w 20 plus spacing 10.5
        // gives 30.
        int w2 = (int) (w + this.spacing);

        for (int i=0; i<count; i++) {
            // Each bitmap is drawn from its cell's top-left corner, so a narrower bitmap sits at
            // the left of its cell.
            canvas.drawBitmap(pointBitmap, left + i * w2, top, null);
        }

        // Position plus fraction, times the step. Example: page 1 scrolled halfway with a step of
        // 30 gives 30 + 15 = 45, midway between the second and third points.
        float offset = position * w2 + adapter.getPositionOffset()* w2;

        canvas.drawBitmap(indicatorBitmap, left + offset, top, null);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;

        int w = View.MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact width, the wanted width is the padding plus count cells plus count-1
        // gaps, capped by an AT_MOST size. Example: no padding, cells of 20, 3 pages and spacing
        // 10 give 80. With no adapter or no pages, only the padding remains.
        if (w != MeasureSpec.EXACTLY) {
            int count = adapter == null ? 0 : adapter.getCount2();
            int maxWidth = Math.max(indicatorBitmap.getWidth(), pointBitmap.getWidth());
            int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + maxWidth * count + Math.max(count -1, 0) * spacing);

            if (w == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(wantedWidth, width);
            } else {
                measuredWidth = wantedWidth;
            }
        } else {
            measuredWidth = width;
        }

        int h = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (h != MeasureSpec.EXACTLY) {
            // The wanted height is the taller bitmap plus vertical padding, capped the same way.
            int maxHeight = Math.max(indicatorBitmap.getHeight(), pointBitmap.getHeight());
            int wantHeight = maxHeight + getPaddingTop() + getPaddingBottom();

            if (h == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(wantHeight, height);
            } else {
                measuredHeight = wantHeight;
            }
        } else {
            measuredHeight = height;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Link between the indicator and a paging source. Subclasses report the page count, the
     * position and the fraction toward the next page, and call notifyChanged or notifyInvalidated
     * to drive redraws or remeasures of registered views.
     */
    public static abstract class IndicatorAdapter{
        private final DataSetObservable observable = new DataSetObservable();

        public void registerObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }

        public void notifyChanged(){
            observable.notifyChanged();
        }

        public void notifyInvalidated(){
            observable.notifyInvalidated();
        }

        public abstract int getCount2();
        public abstract int getCurrentItem();

        public abstract int getPosition();
        /**
         * Fraction of the way toward the next page; it is added to getPosition when the indicator
         * is placed.
         */
        public abstract float getPositionOffset();
    }

    /**
     * Follows a ViewPager: its listeners are added in the constructor, and each scroll callback
     * stores the position and offset and asks for a redraw.
     */
    public static class ViewPagerIndicatorAdapter extends IndicatorAdapter implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener{

        private int position;
        private float positionOffset;

        private ViewPager viewPager;

        public ViewPagerIndicatorAdapter(ViewPager viewPager){
            this.viewPager = viewPager;
            this.viewPager.addOnPageChangeListener(this);
            this.viewPager.addOnAdapterChangeListener(this);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The position is the left page of the pair being scrolled and the offset is the
            // fraction past it, which lets the indicator slide smoothly between points.
            this.position = position;
            this.positionOffset = positionOffset;
            notifyChanged();
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            // A new pager adapter may have a different page count, so observing views remeasure.
            notifyInvalidated();
        }

        @Override
        public int getCount2() {
            return this.viewPager.getAdapter() != null ? this.viewPager.getAdapter().getCount(): 0;
        }

        @Override
        public int getCurrentItem() {
            return this.viewPager.getCurrentItem();
        }

        @Override
        public int getPosition() {
            return position;
        }

        @Override
        public float getPositionOffset() {
            return positionOffset;
        }

    }

    /**
     * Follows a BannerView: the indicator jumps on each page selection with no partial offset. An
     * inner observer forwards data changes from the banner's adapter.
     */
    public static class BannerIndicatorAdapter extends IndicatorAdapter implements BannerView.OnAdapterChangeListener, BannerView.OnPageChangeListener {

        private BannerView bannerView;

        public BannerIndicatorAdapter(BannerView bannerView){
            this.bannerView = bannerView;
            this.bannerView.addOnPageChangeListener((BannerView.OnPageChangeListener)this);
            this.bannerView.addOnAdapterChangeListener((BannerView.OnAdapterChangeListener)this);
            // dataSetObserver is already set at this point, because field initializers run before
            // the constructor body even when they appear later in the class.
            BannerView.BannerAdapter adapter = bannerView.getAdapter();
            if(adapter != null){
                adapter.registerDataSetObserver(dataSetObserver);
            }
        }

        @Override
        public void onPageSelected(BannerView bannerView, int position) {
            notifyChanged();
        }

        private DataSetObserver dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                BannerIndicatorAdapter.this.notifyChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                BannerIndicatorAdapter.this.notifyInvalidated();
            }
        };

        @Override
        public int getCount2() {
            if(this.bannerView.getAdapter() != null) {
                return this.bannerView.getAdapter().getCount();
            }
            return 0;
        }

        @Override
        public int getCurrentItem() {
            return this.bannerView.getCurrentItem();
        }

        @Override
        public int getPosition() {
            return this.bannerView.getCurrentItem();
        }

        @Override
        public float getPositionOffset() {
            return 0;
        }

        @Override
        public void onAdapterChanged(BannerView bannerView, BannerView.BannerAdapter oldAdapter, BannerView.BannerAdapter newAdapter) {
            // The observer moves from the old banner adapter to the new one, so only the current
            // adapter's data changes are forwarded.
            notifyInvalidated();
            if(oldAdapter != null){
                oldAdapter.unregisterDataSetObserver(dataSetObserver);
            }
            if(newAdapter != null){
                newAdapter.registerDataSetObserver(dataSetObserver);
            }
        }

        @Override
        public void onPageScrolled(BannerView bannerView, int position, float positionOffset) {

        }

        @Override
        public void onPageScrollStateChanged(BannerView bannerView, int state) {

        }
    }
}
