/*
 * Shows a horizontal row of images from a list of URLs, limited to as many as fit the measured
 * width. setImages measures the whole view tree at screen size and derives maxImageCount from this
 * view's width. It then rebuilds one WdImageView child per URL up to that count and loads each
 * child. onLayout replaces LinearLayout's own placement with layoutChildrenWithPadding, which
 * reads the parent's private padding and baseline fields by reflection and places children from
 * the last index to the first, so child count-1 sits leftmost. loadImages follows that order: the
 * leftmost child gets the first URL, and when URLs were cut off the rightmost child shows a more
 * icon instead of its image.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GroupImageLinearLayout extends LinearLayout {
    private ImageDecorator decorator;
    /**
     * Copy of the URLs from the latest non-empty setImages call; loadImages indexes it by child
     * position.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Upper bound on child views; the initial 5 is replaced by the width-based value in each
     * non-empty setImages call.
     */
    private int maxImageCount = 5;
    /**
     * Image side length in dp, turned into pixels in addImageViews, so a new value only applies to
     * views built by a later setImages.
     */
    public int imgWidth = 20;
    /**
     * True when more URLs were given than maxImageCount allows; loadImages then shows the more
     * icon on child 0.
     */
    private boolean hasMore = false;

    public GroupImageLinearLayout(Context context) {
        super(context);
        init();
    }

    public GroupImageLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupImageLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GroupImageLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.setOrientation(HORIZONTAL);
    }

    @Override
    protected void onLayout(boolean changed,int l, int t, int r, int b){
        // Any exception from the custom pass is swallowed, and the children keep their previous
        // bounds.
        try {
            layoutChildrenWithPadding(l, t, r, b);
        }catch (Exception e){
            // layout errors are ignored
        }
    }

    /**
     * Hook for styling each new image view before its layout params are set and before any image
     * is loaded.
     */
    public interface ImageDecorator {
        void decorate(WdImageView imageView);
    }


    public void setImages(List<String> imageUrls, ImageDecorator decorator) {
        // Null or empty input leaves the current children and URLs untouched.
        if(imageUrls == null || imageUrls.isEmpty()) {
            return;
        }
        // Measures the root with the full screen size as exact specs, so this view's measured
        // width is available even before a normal layout pass.
        getRootView().measure(View.MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().widthPixels,View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().heightPixels,View.MeasureSpec.EXACTLY));
        int width = getMeasuredWidth();

        // The width left after a fixed 51 dp is split into 14 dp steps, plus two. Example at
        // density 2 with a 400 px width: (400 - 102) / 28 + 2 = 10 + 2 = 12 images.
        maxImageCount = (width - dpToPx(getContext(),3+24+24)) / dpToPx(getContext(),10+4) + 2;
        this.imageUrls.clear();
        this.imageUrls.addAll(imageUrls);
        this.decorator = decorator;
        // Children must exist before loadImages, which walks them by index.
        addImageViews();
        loadImages();
    }

    public void setImgWidth(int w){
        imgWidth = w;
    }

    private void addImageViews() {
        removeAllViews();
        int size = imageUrls.size();
        for(int i = 0;i < size;i++) {
            // If maxImageCount is zero or negative, no child is made and hasMore keeps its earlier
            // value.
            if(i >= maxImageCount) {
                break;
            }
            WdImageView imageView = new WdImageView(getContext());
            if(decorator != null) {
                decorator.decorate(imageView);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(getContext(), imgWidth), dpToPx(getContext(), imgWidth));
            if(i != 0) {
                // layoutChildrenWithPadding adds each child's right margin to the running left
                // edge. This negative margin therefore pulls the next child placed, which has the
                // lower index, 6 dp back over this one.
                params.rightMargin = -dpToPx(getContext(), 6);
            }
            int count = size;
            if(count > maxImageCount) {
                count = maxImageCount;
                hasMore = true;
            }else {
                hasMore = false;
            }
            // The highest kept index is laid out first at the left edge, and it gets a positive 10
            // dp right margin instead of the overlap.
            if(i == (count -1)) {
                params.rightMargin = dpToPx(getContext(),10);
            }
            addView(imageView, params);
        }
    }

    private void loadImages(){
        int count = this.getChildCount();
        // Walks children from the highest index down. count - i - 1 maps child count-1 to URL 0
        // and child 0 to URL count-1, matching the left-to-right order used in layout.
        for(int i = count-1;i>=0;i--){
            View view = getChildAt(i);
            if(view != null && view instanceof WdImageView){
                WdImageView imageView = (WdImageView) view;
                if(imageUrls.isEmpty()){
                    return;
                }
                String url = imageUrls.get(count- i-1);
                // An empty URL leaves that child unloaded, including child 0 even when hasMore is
                // set.
                if(!TextUtils.isEmpty(url)){
                    if(i == 0 && hasMore){
                        imageView.showImgWithResId(R.drawable.wdb_group_more_ic);
                    }else{
                        imageView.showImgWithUri(url);
                    }
                }
            }
        }
    }

    public int dpToPx(Context context, float dip) {
        // Rounds to nearest by adding 0.5 before truncation; for example, 20 dp at density 3 gives
        // 60.5, stored as 60.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    void layoutChildrenWithPadding(int left, int top, int right, int bottom) {

        // These zero defaults stay in effect for any field the reflection below cannot read.
        int mPaddingTop = 0,mPaddingBottom = 0,mTotalLength = 0,mPaddingLeft = 0;
        int mMaxAscent[] = {0,0};
        int mMaxDescent[] = {0,0};
        try {
            Field field = View.class.getDeclaredField("mPaddingTop");
            field.setAccessible(true);
            mPaddingTop = (int) field.get(this);
            field = View.class.getDeclaredField("mPaddingBottom");
            field.setAccessible(true);
            mPaddingBottom = (int) field.get(this);
            field = View.class.getDeclaredField("mPaddingLeft");
            field.setAccessible(true);
            mPaddingLeft = (int) field.get(this);
            field = LinearLayout.class.getDeclaredField("mTotalLength");
            field.setAccessible(true);
            mTotalLength = (int) field.get(this);

            field = LinearLayout.class.getDeclaredField("mMaxAscent");
            field.setAccessible(true);
            mMaxAscent = (int[]) field.get(this);;

            field = LinearLayout.class.getDeclaredField("mMaxDescent");
            field.setAccessible(true);
            mMaxDescent = (int[]) field.get(this);
        } catch (Exception e) {
            // values already read are kept, the rest stay at their defaults
        }
        final int paddingTop = mPaddingTop;

        int childTop;
        int childLeft;

        // Where bottom of child should go
        final int height = bottom - top;
        int childBottom = height - mPaddingBottom;

        // Space available for child
        int childSpace = height - paddingTop - mPaddingBottom;

        final int count = getChildCount();

        // LEFT has no relative-direction bit, so this returns LEFT and the left branch sets
        // childLeft to the left padding; mTotalLength matters only in the right and center
        // branches.
        final int majorGravity = Gravity.getAbsoluteGravity(Gravity.LEFT, View.LAYOUT_DIRECTION_RTL);
        final boolean baselineAligned = isBaselineAligned();

        switch (majorGravity) {
            case Gravity.RIGHT:
                childLeft = mPaddingLeft + right - left - mTotalLength;
                break;

            case Gravity.LEFT:
                childLeft = mPaddingLeft;
                break;

            case Gravity.CENTER_HORIZONTAL:
                childLeft = mPaddingLeft + ((right - left - mTotalLength) / 2);
                break;

            default:
                childLeft = mPaddingLeft;
            break;
        }

        // Children are laid out from the last one to the first one
        int start = count - 1;
        int dir = -1;

        for (int i = 0; i < count; i++) {
            // Reversed index: with three children, i = 0, 1, 2 visits children 2, 1, 0.
            final int childIndex = start + dir * i;
            final View child = getChildAt(childIndex);
            // A null child is skipped without moving childLeft; GONE children are skipped too and
            // take no width.
            if(child == null)
                childLeft += 0;
            else if (child.getVisibility() != GONE) {

                final int sz = child.getMeasuredWidth();

                final int childHeight = child.getMeasuredHeight();
                int childBaseline = -1;

                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();

                if (baselineAligned && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    childBaseline = child.getBaseline();
                }

                int gravity = lp.gravity;
                // LinearLayout's default gravity of -1 becomes 0, which falls to the default
                // branch and puts the child at the top padding.
                if (gravity < 0) {
                    gravity = 0;
                }

                switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.TOP:
                        childTop = paddingTop + lp.topMargin;
                        if (childBaseline != -1) {
                            childTop += mMaxAscent[1]- childBaseline;
                        }
                        break;
                    case Gravity.CENTER_VERTICAL:
                        childTop = paddingTop + ((childSpace - childHeight) / 2)
                                + lp.topMargin - lp.bottomMargin;
                        break;

                    case Gravity.BOTTOM:
                        childTop = childBottom - childHeight - lp.bottomMargin;
                        if (childBaseline != -1) {
                            final int descent = child.getMeasuredHeight() - childBaseline;
                            childTop -= (mMaxDescent[2] - descent);
                        }
                        break;
                    default:
                        childTop = paddingTop;
                        break;
                }
                // The child's left edge includes its left margin. After layout, childLeft advances
                // by the width plus both margins, so a negative right margin makes the next child
                // overlap.
                int tmpChildLaft = childLeft+lp.leftMargin;
                child.layout(tmpChildLaft, childTop, tmpChildLaft
                        + sz, childTop + childHeight);
                childLeft += sz + lp.leftMargin + lp.rightMargin;
            }
        }
    }
}
