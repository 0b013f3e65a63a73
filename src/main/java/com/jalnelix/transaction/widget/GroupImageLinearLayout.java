/*
 * Draws a horizontal row of overlapping WdImageViews from a list of URLs, with the number of slots
 * capped by the measured width. setImages works out the cap, rebuilds one child per visible URL
 * through addImageViews, then loadImages fills them. When there are more URLs than slots, the slot
 * laid out last shows a "more" drawable instead of its URL. onLayout replaces LinearLayout's own
 * positioning with layoutChildren, which places children from the last index to the first, left to
 * right, and reads LinearLayout's private size fields by reflection.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.transaction.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GroupImageLinearLayout extends LinearLayout {

    /**
     * Copy of the URLs from the last non-empty setImages call; loadImages reads it by index.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Recomputed on each setImages call from the measured width; the initial 5 is used only if
     * children are built before that.
     */
    private int maxCount = 5;
    /**
     * Side length in dp of every image slot; it takes effect only for children built after it
     * changes, so set it before setImages.
     */
    public int imgWidth = 20;
    /**
     * Set in addImageViews when URLs exceed maxCount; loadImages then puts the "more" icon in
     * child 0.
     */
    private boolean hasMore = false;
    private ImageBinder imageBinder;

    /**
     * Callback run on each new image view before it is added, so the caller can style it.
     */
    public interface ImageBinder {
        public void bind(WdImageView imageView);
    }

    public GroupImageLinearLayout(Context context) {
        super(context);
        initView();
    }

    public GroupImageLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupImageLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public GroupImageLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * super.onLayout is never called, so layoutChildren alone decides where children go.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            layoutChildren(l, t, r, b);
        } catch (Exception e) {
            // 布局异常时忽略
        }
    }

    public void setImages(List<String> urls,ImageBinder imageBinder) {
        // A null or empty list is ignored, and the images shown before stay in place.
        if (urls != null && !urls.isEmpty()) {
            // 测量子视图
            getRootView().measure(View.MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));

            // Integer division with two extra slots: at density 1 with a measured width of 200px,
            // (200 - 51) / 14 = 10, plus 2 gives 12 slots.
            maxCount = (getMeasuredWidth() - dpToPx(getContext(), 51)) / dpToPx(getContext(), 14f) + 2;
            this.imageUrls.clear();
            this.imageUrls.addAll(urls);
            this.imageBinder=imageBinder;
            addImageViews();
            loadImages();
        }
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    private void addImageViews() {
        // Children are rebuilt from scratch, so a call with a shorter list leaves no old views
        // behind.
        removeAllViews();
        int count = imageUrls.size();
        for (int i = 0; i < count; i++) {
            if (i >= maxCount) {
                break;
            }
            WdImageView imageView = new WdImageView(getContext());
            if(imageBinder!=null){
                imageBinder.bind(imageView);
            }
            // Slots are square, imgWidth dp on each side.
            LayoutParams params = new LayoutParams(dpToPx(getContext(), imgWidth), dpToPx(getContext(), imgWidth));
            // Every child except index 0 gets a -6dp right margin, so the next child placed
            // overlaps it by 6dp.
            if (i != 0) {
                params.rightMargin = -dpToPx(getContext(), 6);
            }

            // Example: 8 URLs with maxCount 5 give tempCount 5 and hasMore true; 3 URLs give
            // tempCount 3 and hasMore false.
            int tempCount = count;
            if (count > maxCount) {
                tempCount = maxCount;
                hasMore = true;
            } else {
                hasMore = false;
            }

            // The child with the highest index gets a 10dp right margin instead; layoutChildren
            // places it first, so it sits leftmost with a gap after it.
            if (i == tempCount - 1) {
                params.rightMargin = dpToPx(getContext(), 10);
            }

            addView(imageView, params);
        }
    }

    /**
     * Walks from the highest child index down, so the leftmost child gets URL 0 and child 0, which
     * sits rightmost, gets the last URL used.
     */
    private void loadImages() {
        int childCount = getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (null == child ||
                    !(child instanceof WdImageView)) {
                continue;
            }
            WdImageView tempImg = (WdImageView) child;

            if (imageUrls.isEmpty()) {
                break;
            }

            // 最后一个子视图对应第一张图片
            String imageUrl = imageUrls.get(childCount - i - 1);
            // An empty URL leaves that slot without an image.
            if (!TextUtils.isEmpty(imageUrl)) {
                // Child 0 is drawn rightmost, so the "more" icon takes the last visible position.
                if (i == 0 && hasMore) {
                    tempImg.showImgWithResId(R.drawable.lib_transaction_wdb_group_more_ic);
                } else {
                    tempImg.showImgWithUri(imageUrl);
                }
            }
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 6dp at density 2.75 gives 16.5 +
     * 0.5, which becomes 17.
     */
    public int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Places children in reverse index order. With 3 children of 20px at density 1, child 2 gets x
     * 0 to 20 and then a 10px gap, child 1 gets 30 to 50, and child 0, pulled back 6px, gets 44 to
     * 64.
     */
    void layoutChildren(int l, int t, int r, int b) {
        int paddingTop = 0;
        int paddingBottom = 0;
        int paddingLeft = 0;
        int totalLength = 0;
        // Space above the baseline (when baseline aligned)
        int[] maxAscent = new int[2];
        // Space below the baseline (when baseline aligned)
        int[] maxDescent = new int[2];
        try {
            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();
            paddingLeft = getPaddingLeft();

            // If any of these reflective reads fails, the defaults stay: zero padding and length
            // for whatever was not yet read, and zero-filled ascent and descent arrays.
            Field totalLengthField = LinearLayout.class.getDeclaredField("mTotalLength");
            totalLengthField.setAccessible(true);
            totalLength = (int) totalLengthField.get(this);

            Field maxAscentsListField = LinearLayout.class.getDeclaredField("mMaxAscent");
            maxAscentsListField.setAccessible(true);
            maxAscent = (int[]) maxAscentsListField.get(this);

            Field maxDescentsListField = LinearLayout.class.getDeclaredField("mMaxDescent");
            maxDescentsListField.setAccessible(true);
            maxDescent = (int[]) maxDescentsListField.get(this);
        } catch (Exception e) {
            // 读取失败时使用默认值
        }

        final int height = b - t;
        final int childBottom = height - paddingBottom;
        // Used to center children vertically
        final int childSpace = height - paddingTop - paddingBottom;

        final int count = getChildCount();
        boolean baselineAligned = isBaselineAligned();

        int childLeft = paddingLeft;
        switch (Gravity.getAbsoluteGravity(Gravity.LEFT, View.LAYOUT_DIRECTION_RTL)) {
            case Gravity.CENTER_HORIZONTAL:
                childLeft += (r - l - totalLength) / 2;
                break;

            case Gravity.RIGHT:
                childLeft = paddingLeft + r - l - totalLength;
                break;
        }

        // Position the children, last child first
        for (int k = 0; k < count; k++) {
            // Index count-1-k, so k = 0 lays out the last child first.
            final View child = getChildAt(-1 * k + (count - 1));

            if (child == null) {
                childLeft += 0;
            } else if (child.getVisibility() != GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                int childBaseline = -1;

                LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();

                if (baselineAligned && lp.height != LayoutParams.MATCH_PARENT) {
                    childBaseline = child.getBaseline();
                }

                // LinearLayout.LayoutParams default to gravity -1, which becomes 0 here; the
                // images built in addImageViews therefore take the default branch and sit at
                // paddingTop.
                int hg = lp.gravity;
                if (hg < 0) {
                    hg = 0;
                }

                int childTop;
                switch (hg & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.TOP:
                        childTop = paddingTop + lp.topMargin;
                        if (childBaseline != -1) {
                            // index 1: top gravity
                            childTop += maxAscent[1] - childBaseline;
                        }
                        break;

                    case Gravity.CENTER_VERTICAL:
                        childTop = paddingTop + ((childSpace - childHeight) / 2)
                                + lp.topMargin - lp.bottomMargin;
                        break;

                    case Gravity.BOTTOM:
                        childTop = childBottom - childHeight - lp.bottomMargin;
                        if (childBaseline != -1) {
                            int descent = child.getMeasuredHeight() - childBaseline;
                            // index 2: bottom gravity
                            childTop -= (maxDescent[2] - descent);
                        }
                        break;

                    default:
                        childTop = paddingTop;
                        break;
                }

                // leftMargin is added before placing the child and rightMargin after it, so a
                // negative right margin pulls the next child left by that amount.
                childLeft += lp.leftMargin;
                child.layout(childLeft, childTop, childLeft + childWidth,
                        childTop + childHeight);
                childLeft += childWidth + lp.rightMargin;
            }
        }
    }
}
