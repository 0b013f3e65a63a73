/*
 * Measures and places child virtual views in one row or one column. Children with a ratio share
 * the space left after fixed-size children; in the row case, children are measured in an order set
 * by their priority. onComMeasure first applies any aspect-ratio lock, then runs the row or column
 * pass chosen by mOrientation. Each pass resets mFixDim and mTotalRatio, measures the children,
 * sets this layout's own size, and then remeasures ratio and match-parent children against that
 * final size. onComLayout then places children in list order using those measured sizes, so
 * measuring must come first.
 */
package com.jalnelix.android.lib.vdynamic.card.extension.customview;

import android.view.View.MeasureSpec;

import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.Layout;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.tmall.wireless.vaf.virtualview.Helper.RtlHelper;

public class VDPriorityLayout extends Layout {

    /**
     * Factory through which the view framework creates this layout for a template node, handing it
     * the context and parent cache.
     */
    public static class Builder implements ViewBase.IBuilder {
        @Override
        public ViewBase build(VafContext context, ViewCache parent) {
            return new VDPriorityLayout(context, parent);
        }
    }

    private static final String TAG = "VDPriorityLayout";
    // 0: vertical, 1: horizontal
    protected int mOrientation = 1;
    /**
     * Widest non-gone child including margins, recorded by getRealWidth only in the vertical
     * AT_MOST case.
     */
    protected int mMeasureChildrenWidth = 0;
    /**
     * Tallest non-gone child including margins, recorded by getRealHeight only for a horizontal
     * layout whose height is not EXACTLY.
     */
    protected int mMeasureChildrenHeight = 0;
    /**
     * Main-axis space taken so far by fixed children, plus the margins of ratio children.
     * getRatioChildMeasureSpec subtracts it before splitting the rest by ratio.
     */
    protected int mFixDim;
    /**
     * Sum of mLayoutRatio over non-gone children, filled by findTotalRatio. It is the divisor for
     * each ratio child's share.
     */
    protected float mTotalRatio;
    /**
     * String id for "priority", passed into each Params so the int setAttribute can match that key
     * at runtime.
     */
    protected int priorityId;

    /**
     * The id for the "priority" attribute name is looked up once here, so that every Params this
     * layout creates can recognise that attribute key.
     */
    public VDPriorityLayout(VafContext c, ViewCache pf) {
        super(c, pf);
        priorityId = c.getStringLoader().getStringId("priority", false);
    }

    @Override
    public Params generateParams() {
        // Each child gets its own Params carrying the priority id, so that the priority attribute
        // is stored in mPriority.
        return new Params(priorityId);
    }

    @Override
    public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an aspect lock, one side is derived from the other only when that other side is
        // EXACTLY. For example, with mAutoDimX 16 and mAutoDimY 9, an exact height of 90 gives an
        // exact width of 160.
        if (mAutoDimDirection > 0) {
            switch (mAutoDimDirection) {
                case 2: // width follows height
                    if (MeasureSpec.EXACTLY == MeasureSpec.getMode(heightMeasureSpec)) {
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((mAutoDimX * MeasureSpec.getSize(heightMeasureSpec)) / mAutoDimY), MeasureSpec.EXACTLY);
                    }
                    break;
                case 1: // height follows width
                    if (MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)) {
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((mAutoDimY * MeasureSpec.getSize(widthMeasureSpec)) / mAutoDimX), MeasureSpec.EXACTLY);
                    }
                    break;
                default:
                    break;
            }
        }
        // Any orientation value other than 0 or 1 measures nothing, so no measured size is set
        // here.
        switch (mOrientation) {
            case 0:
                measureVertical(widthMeasureSpec, heightMeasureSpec);
                break;
            case 1:
                measureHorizontal(widthMeasureSpec, heightMeasureSpec);
                break;
            default:
                break;
        }
    }

    protected void measureHorizontalRatioComChild(ViewBase view, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        Params layoutParams = (Params) view.getComLayoutParams();
        // The cross-axis spec subtracts padding, both borders and both vertical margins before
        // getChildMeasureSpec resolves the child's own height.
        int heightSpecSize = mPaddingTop + mPaddingBottom + (mBorderWidth << 1) + layoutParams.mLayoutMarginTop + layoutParams.mLayoutMarginBottom;
        int heightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, heightSpecSize, layoutParams.mLayoutHeight);

        //ratio measure
        int widthMeasureSpec;
        int widthSpecSize = mPaddingLeft + mPaddingRight + (mBorderWidth << 1);
        // A ratio child's width comes from its share of the free space, and its side margins are
        // not subtracted here because mFixDim already counts them. A non-ratio child is measured
        // normally, with its margins removed.
        if (layoutParams.mLayoutRatio > 0) {
            widthMeasureSpec = getRatioChildMeasureSpec(parentWidthMeasureSpec, widthSpecSize, layoutParams.mLayoutWidth, layoutParams.mLayoutRatio);
        } else {
            widthSpecSize += layoutParams.mLayoutMarginLeft + layoutParams.mLayoutMarginRight;
            widthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, widthSpecSize, layoutParams.mLayoutWidth);
        }

        view.measureComponent(widthMeasureSpec, heightMeasureSpec);
    }

    protected void measureVerticalRatioComChild(ViewBase view, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        Params layoutParams = (Params) view.getComLayoutParams();
        //ratio measure
        int heightMeasureSpec;
        // Mirror of measureHorizontalRatioComChild with the axes swapped: width is resolved
        // normally and height is split by ratio.
        int widthSpecSize = mPaddingLeft + mPaddingRight + (mBorderWidth << 1) + layoutParams.mLayoutMarginLeft + layoutParams.mLayoutMarginRight;
        int widthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, widthSpecSize, layoutParams.mLayoutWidth);

        int heightSpecSize = mPaddingTop + mPaddingBottom + (mBorderWidth << 1);
        if (layoutParams.mLayoutRatio > 0) {
            heightMeasureSpec = getRatioChildMeasureSpec(parentHeightMeasureSpec, heightSpecSize, layoutParams.mLayoutHeight, layoutParams.mLayoutRatio);
        } else {
            heightSpecSize += layoutParams.mLayoutMarginTop + layoutParams.mLayoutMarginBottom;
            heightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, heightSpecSize, layoutParams.mLayoutHeight);
        }

        view.measureComponent(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only an EXACTLY parent spec yields a real size. For example, EXACTLY 400 with padding 20,
     * mFixDim 80, ratio 1 and mTotalRatio 3 gives size 300 and an EXACTLY 100 child. Any other
     * mode falls through with size 0 and mode 0, which is MeasureSpec.UNSPECIFIED.
     */
    protected int getRatioChildMeasureSpec(int spec, int padding,
                                           int childDimension, float ratio) {
        int specMode = MeasureSpec.getMode(spec);
        int specSize = MeasureSpec.getSize(spec);

        int size = Math.max(0, specSize - padding - mFixDim);

        int resultSize = 0;
        int resultMode = 0;

        if (specMode == MeasureSpec.EXACTLY) {
            if (ratio > 0) {
                resultSize = (int) ((ratio * size) / mTotalRatio);
                if (resultSize < 0) {
                    resultSize = 0;
                }
                resultMode = MeasureSpec.EXACTLY;
            } else {
                // This branch only runs when ratio is not positive: a negative childDimension
                // (such as -1) gives an unspecified spec, and a non-negative one is taken as an
                // exact size.
                if (childDimension < 0) {
                    resultSize = 0;
                    resultMode = MeasureSpec.UNSPECIFIED;
                } else {
                    resultSize = childDimension;
                    resultMode = MeasureSpec.EXACTLY;
                }
            }
        }
        return MeasureSpec.makeMeasureSpec(resultSize, resultMode);
    }

    private void measureHorizontal(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int runningWidth = widthMeasureSpec;
        boolean matchHeight = false;
        // mFixDim and mTotalRatio are fields, so they are reset and recomputed on every pass
        // before any child is measured.
        mFixDim = 0;
        int i = 0;
        findTotalRatio();
        //优先级排序
        List<CompareBase> compareList = new ArrayList<CompareBase>();
        int count = mSubViews.size();
        // One CompareBase per child records its list index and priority, so the sorted list can be
        // mapped back to mSubViews.
        for (i = 0; i < count; i++) {
            ViewBase view = mSubViews.get(i);
            Params params = (Params) view.getComLayoutParams();
            CompareBase base = new CompareBase(i, params.mPriority);
            compareList.add(base);
        }
        // Sorting uses CompareBase's own ordering. The loop below measures children in that order,
        // so the children measured earlier have more remaining width.
        Collections.sort(compareList);

        Iterator<CompareBase> iterator = compareList.iterator();
        while (iterator.hasNext()) {
            CompareBase base = iterator.next();
            ViewBase view = mSubViews.get(base.getIndex());
            if (view.isGone()) {
                continue;
            }
            Params params = (Params) view.getComLayoutParams();
            //can't accurately measure, remeasure after determining size.
            if ((MeasureSpec.EXACTLY != heightMode && -1 == params.mLayoutHeight) || params.mLayoutRatio > 0) {
                matchHeight = true;
            }

            // runningWidth holds the space left after the children measured so far, so a child
            // later in priority order sees less room.
            measureHorizontalRatioComChild(view, runningWidth, heightMeasureSpec);
            // A fixed child adds its full measured width with margins to mFixDim. A ratio child
            // adds only its margins, since its width is a share of what remains.
            if (params.mLayoutRatio <= 0) {
                mFixDim += view.getComMeasuredWidthWithMargin();
            } else {
                mFixDim += params.mLayoutMarginLeft + params.mLayoutMarginRight;
            }
            // The remaining width keeps the incoming mode, and its size never drops below 0. For
            // example, an EXACTLY 300 spec with 120 fixed becomes EXACTLY 180.
            runningWidth = MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - mFixDim), widthMode);
        }

        int measuredWidth = 0;
        int measuredHeight = 0;
        measuredWidth = getRealWidth(widthMode, widthSize);
        measuredHeight = getRealHeight(heightMode, heightSize);
        // The layout's own size is set from the first pass. The second pass below reuses it as an
        // exact spec.
        setComMeasuredDimension(measuredWidth, measuredHeight);
        if (matchHeight) {
            // In the second pass the whole measured width and height are passed as EXACTLY specs,
            // and mFixDim now holds the total of all fixed children. Ratio children therefore
            // split the final free width, and -1 heights fill the final height.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getComMeasuredWidth(),
                    MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getComMeasuredHeight(),
                    MeasureSpec.EXACTLY);

            count = mSubViews.size();
            // The remeasure walks list order, not priority order, because mFixDim is already
            // complete.
            for (i = 0; i < count; i++) {
                ViewBase view = mSubViews.get(i);
                if (view.isGone()) {
                    continue;
                }
                Params params = (Params) view.getComLayoutParams();
                if (-1 == params.mLayoutHeight || params.mLayoutRatio > 0) { //remeasure
                    measureHorizontalRatioComChild(view, widthMeasureSpec,
                            heightMeasureSpec);
                }
            }
        }
    }

    /**
     * Gone children add no ratio. With no ratio children the total stays 0, but
     * getRatioChildMeasureSpec only divides by it when the child's ratio is positive.
     */
    private void findTotalRatio() {
        mTotalRatio = 0;
        int count = mSubViews.size();
        Params params;
        ViewBase view;
        for (int i = 0; i < count; i++) {
            view = mSubViews.get(i);
            if (view.isGone()) {
                continue;
            }
            params = (Params) view.getComLayoutParams();
            mTotalRatio += params.mLayoutRatio;
        }
    }


    private final void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Unlike the horizontal pass, children are measured in list order, and each one gets the
        // same incoming height spec while mFixDim accumulates.
        int runningHeight = heightMeasureSpec;
        boolean matchWidth = false;
        mFixDim = 0;
        findTotalRatio();
        int count = mSubViews.size();
        Params params;
        ViewBase view;
        for (int i = 0; i < count; i++) {
            view = mSubViews.get(i);
            if (view.isGone()) {
                continue;
            }
            params = (Params) view.getComLayoutParams();

            //can't accurately measure, remeasure after determining size.
            if ((MeasureSpec.EXACTLY != widthMode && -1 == params.mLayoutWidth) || params.mLayoutRatio > 0) {
                matchWidth = true;
            }

            measureVerticalRatioComChild(view, widthMeasureSpec, runningHeight);

            if (params.mLayoutRatio <= 0) {
                mFixDim += view.getComMeasuredHeightWithMargin();
            } else {
                mFixDim += params.mLayoutMarginTop + params.mLayoutMarginBottom;
            }
        }
        int measuredWidth = 0;
        int measuredHeight = 0;
        measuredWidth = getRealWidth(widthMode, widthSize);
        measuredHeight = getRealHeight(heightMode, heightSize);
        setComMeasuredDimension(measuredWidth, measuredHeight);

        if (matchWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getComMeasuredWidth(),
                    MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getComMeasuredHeight(),
                    MeasureSpec.EXACTLY);

            count = mSubViews.size();
            for (int i = 0; i < count; i++) {
                view = mSubViews.get(i);
                if (view.isGone()) {
                    continue;
                }
                params = (Params) view.getComLayoutParams();
                if (-1 == params.mLayoutWidth || params.mLayoutRatio > 0) { //remeasure
                    measureVerticalRatioComChild(view, widthMeasureSpec,
                            heightMeasureSpec);
                }
            }
        }
    }

    /**
     * The width shrinks to the content only for a vertical layout under AT_MOST: the widest child
     * plus padding and borders, capped at the spec size. In every other case the spec size is
     * returned as is.
     */
    private int getRealWidth(final int widthMode, final int widthSize) {
        int measuredWidth = widthSize;
        if (MeasureSpec.AT_MOST == widthMode) {
            if (0 == mOrientation) {
                int maxWidth = 0;
                int count = mSubViews.size();
                for (int i = 0; i < count; i++) {
                    ViewBase view = mSubViews.get(i);
                    if (view.isGone()) {
                        continue;
                    }
                    int ww = view.getComMeasuredWidthWithMargin();
                    if (ww > maxWidth) {
                        maxWidth = ww;
                    }
                }
                mMeasureChildrenWidth = maxWidth;
                measuredWidth = Math.min(widthSize, maxWidth + mPaddingLeft
                        + mPaddingRight + (mBorderWidth << 1));
            }
        }

        return measuredWidth;
    }

    /**
     * For a horizontal layout that is not EXACTLY, the height is the tallest child plus padding
     * and borders, capped at the spec size under AT_MOST. For a vertical layout under a mode that
     * is neither AT_MOST nor EXACTLY, it is the sum of the child heights. A vertical layout under
     * AT_MOST keeps the spec size.
     */
    private int getRealHeight(final int heightMode, final int heightSize) {
        int measuredHeight = heightSize;
        if (MeasureSpec.AT_MOST == heightMode) {
            if (1 == mOrientation) {
                int maxHeight = 0;
                int count = mSubViews.size();
                for (int i = 0; i < count; i++) {
                    ViewBase view = mSubViews.get(i);
                    if (view.isGone()) {
                        continue;
                    }
                    int hh = view.getComMeasuredHeightWithMargin();
                    if (hh > maxHeight) {
                        maxHeight = hh;
                    }
                }
                mMeasureChildrenHeight = maxHeight;
                measuredHeight = Math.min(heightSize, maxHeight + mPaddingTop
                        + mPaddingBottom + (mBorderWidth << 1));
            }
        } else if (MeasureSpec.EXACTLY != heightMode) {
            if (1 == mOrientation) {
                int maxHeight = 0;
                int count = mSubViews.size();
                for (int i = 0; i < count; i++) {
                    ViewBase view = mSubViews.get(i);
                    if (view.isGone()) {
                        continue;
                    }
                    int hh = view.getComMeasuredHeightWithMargin();
                    if (hh > maxHeight) {
                        maxHeight = hh;
                    }
                }
                mMeasureChildrenHeight = maxHeight;
                measuredHeight = maxHeight + mPaddingTop + mPaddingBottom
                        + (mBorderWidth << 1);
            } else if (0 == mOrientation) {
                int maxHeight = 0;
                int count = mSubViews.size();
                for (int i = 0; i < count; i++) {
                    ViewBase view = mSubViews.get(i);
                    if (view.isGone()) {
                        continue;
                    }
                    // Vertical content height adds up each non-gone child's height with margins,
                    // since the children stack.
                    maxHeight += view.getComMeasuredHeightWithMargin();
                }
                measuredHeight = maxHeight + mPaddingTop + mPaddingBottom + (mBorderWidth << 1);
            }
        }

        return measuredHeight;
    }

    @Override
    public void onComLayout(boolean changed, int l, int t, int r, int b) {
        switch (mOrientation) {
            case 0:
                layoutVertical(changed, l, t, r, b);
                break;
            case 1:
                layoutHorizontal(changed, l, t, r, b);
                break;
            default:
                break;
        }
    }

    private void layoutVertical(boolean changed, int l, int t, int r, int b) {
        // xStart and yStart begin inside the padding and border. Only yStart advances here, by
        // each child's margins and height.
        int xStart = l + mPaddingLeft + mBorderWidth;
        int yStart = t + mPaddingTop + mBorderWidth;
        Params params;
        ViewBase child;
        int childWidth;
        int childHeight;
        int cl;
        int ct;

        int count = mSubViews.size();
        for (int i = 0; i < count; i++) {
            child = mSubViews.get(i);
            if (child.isGone()) {
                continue;
            }
            params = (Params) child.getComLayoutParams();
            childWidth = child.getComMeasuredWidth();
            childHeight = child.getComMeasuredHeight();

            // horizontal center
            if ((params.mLayoutGravity & 4) != 0) {
                // Centering uses the full l..r span, ignoring padding and margins. For example, l
                // 0, r 200 and width 60 give a left edge of 70.
                cl = (r + l - childWidth) >> 1;
            } else if ((params.mLayoutGravity & 2) != 0) { // right
                cl = r - mPaddingRight - mBorderWidth
                        - params.mLayoutMarginRight - childWidth;
            } else {
                cl = xStart + params.mLayoutMarginLeft;
            }
            ct = yStart + params.mLayoutMarginTop;

            // The chosen left edge goes through RtlHelper with isRtl() and this view's width, so
            // right-to-left layouts receive an adjusted position.
            cl = RtlHelper.getRealLeft(isRtl(), l, getWidth(), cl, childWidth);
            child.comLayout(cl, ct, cl + childWidth, ct + childHeight);

            yStart += params.mLayoutMarginTop + childHeight
                    + params.mLayoutMarginBottom;
        }
    }

    /**
     * Children are placed in mSubViews order, not priority order, with xStart advancing by each
     * child's margins and measured width.
     */
    private void layoutHorizontal(boolean changed, int l, int t, int r, int b) {
        int xStart = l + mPaddingLeft + mBorderWidth;
        int yStart = t + mPaddingTop + mBorderWidth;
        Params params;
        ViewBase child;
        int childWidth;
        int childHeight;
        int cl;
        int ct;

        int count = mSubViews.size();
        for (int i = 0; i < count; i++) {
            child = mSubViews.get(i);
            if (child.isGone()) {
                continue;
            }
            params = (Params) child.getComLayoutParams();
            childWidth = child.getComMeasuredWidth();
            childHeight = child.getComMeasuredHeight();

            // vertical center
            if ((params.mLayoutGravity & 0x20) != 0) {
                // Vertical centering uses the full t..b span. For example, t 0, b 100 and height
                // 40 give a top edge of 30.
                ct = (b + t - childHeight) >> 1;
            } else if ((params.mLayoutGravity & 0x10) != 0) { // bottom
                ct = b - childHeight - mPaddingBottom - mBorderWidth
                        - params.mLayoutMarginBottom;
            } else {
                ct = yStart + params.mLayoutMarginTop;
            }
            cl = xStart + params.mLayoutMarginLeft;

            cl = RtlHelper.getRealLeft(isRtl(), l, getWidth(), cl, childWidth);
            child.comLayout(cl, ct, cl + childWidth, ct + childHeight);

            xStart += params.mLayoutMarginLeft + childWidth
                    + params.mLayoutMarginRight;
        }
    }

    @Override
    protected boolean setAttribute(int key, int value) {
        // The parent class handles its keys first. Only the orientation key is handled here, and
        // it takes the raw int value (0 vertical, 1 horizontal).
        if (super.setAttribute(key, value))
            return true;
        switch (key) {
            case -1439500848:
                mOrientation = value;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Per-child attributes read by the measure and layout passes. mLayoutRatio above 0 marks a
     * ratio child. mLayoutGravity holds the bit flags checked in layout. mPriority feeds the
     * priority sort.
     */
    public static class Params extends Layout.Params {
        public float mLayoutRatio = 0.0f;
        public int mLayoutGravity;
        public int mPriority;
        public int priorityId;

        public Params(int priorityId) {
            this.priorityId = priorityId;
        }

        @Override
        public boolean setAttribute(int key, float value) {
            // Float keys go to the parent class first. Only the ratio key is handled here.
            if (super.setAttribute(key, value))
                return true;

            switch (key) {
                case 1999032065:
                    mLayoutRatio = value;
                    break;
                default:
                    return false;
            }

            return true;
        }

        @Override
        public boolean setAttribute(int key, int value) {
            // The priority key is an id resolved at runtime, not a constant, so it cannot be a
            // case label and is matched in the default branch. Unmatched keys fall back to the
            // parent class. The ratio key is accepted as an int as well as a float.
            switch (key) {
                case 516361156:
                    mLayoutGravity = value;
                    break;
                case 1999032065:
                    mLayoutRatio = value;
                    break;
                default:
                    if (key == priorityId) {
                        mPriority = value;
                    } else {
                        return super.setAttribute(key, value);
                    }
            }

            return true;
        }
    }
}
