/*
 * Shows up to three overlapping 20dp member avatars in a horizontal row centered in the view.
 * setMembers copies the list, rebuilds at most three WdImageView children and loads member logos
 * into them. Children are laid out from the last index to the first, so the last child sits
 * leftmost. loadAvatars maps child count - 1 to the first member, keeping list order from left to
 * right.
 */
package com.jalnelix.expcommunity.widget;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupMemberInfo;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 最多显示3个头像的组
 */

public class GroupHeadPhotoView extends LinearLayout {

    /**
     * 当前显示的MemberInfo List
     */
    private List<GroupMemberInfo> members = new ArrayList<>();

    /**
     * Replaced on each setMembers call and given each new view before it is added.
     */
    private OnImageViewCreatedListener callback;

    public GroupHeadPhotoView(Context context) {
        super(context);
        init();
    }

    /**
     * AttributeSet
     */
    public GroupHeadPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public GroupHeadPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * AttributeSet, defStyleAttr, defStyleRes
     */
    @RequiresApi(api = 21)
    public GroupHeadPhotoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            // Exceptions during layout are swallowed, leaving children where they were.
            layoutChildren(l, t, r, b);
        } catch (Exception e) {
            /*protect*/
        }
    }

    public void setMembers(List<GroupMemberInfo> members, OnImageViewCreatedListener creator) {
        // A null or empty list leaves the current row unchanged.
        if (members == null || members.isEmpty()) {
            return;
        }


        this.members.clear();
        // All members are kept, but only the first three get views.
        this.members.addAll(members);

        this.callback = creator;

        addAvatarViews();
        loadAvatars();
    }

    private void addAvatarViews() {
        removeAllViews();
        int count = members.size();

        // At most three views, or one per member when there are fewer: 5 members give 3 views, 2
        // members give 2.
        for (int i = 0; i < count && i < 3; i++) {
            WdImageView imageView = new WdImageView(getContext());
            if (callback != null) {
                callback.onImageViewCreated(imageView);
            }

            LayoutParams params = new LinearLayout.LayoutParams(dpToPx(getContext(), 20), dpToPx(getContext(), 20));
            // Every view except child 0 gets a -6dp right margin; child 0 is placed last, at the
            // right end, and keeps no margin after it.
            if (i != 0) {
                params.rightMargin = -dpToPx(getContext(), 6);
            }
            addView(imageView, params);
        }
    }

    private void loadAvatars() {

        int count = getChildCount();

        for (int i = count - 1; i >= 0; i--) {
            View childView = getChildAt(i);

            if (childView != null && childView instanceof WdImageView) {
                WdImageView headImg = (WdImageView) childView;
                if (members.isEmpty()) {
                    return;
                }

                // Example with 3 views: child 2 shows member 0, child 1 shows member 1 and child 0
                // shows member 2. A member that is null or has an empty logo leaves its view
                // unloaded.
                GroupMemberInfo info = members.get(count - i - 1);
                if (info != null) {
                    String memberLogo = info.getMemberLogo();
                    if (!TextUtils.isEmpty(memberLogo)) {
                        headImg.showImgWithUri(memberLogo);
                    }
                }
            }
        }
    }


    public int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 20dp at density 1.5 is 30.0, plus 0.5 truncates to 30.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Sums the padding plus each non-GONE child's width and horizontal margins. Example at density
     * 2: three 40px views, two with -12px margins, give 96px plus padding.
     */
    private int measuredTotalLength() {
        int total = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                total += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
        }
        return total;
    }

    /**
     * 相较于系统的LinearLayout layoutChildren方法的区别
     * 内部layout是逆序进行的
     *
     * @param l
     * @param t
     * @param r
     * @param b
     */
    void layoutChildren(int l, int t, int r, int b) {

        // measuredTotalLength is the fallback; if reflection can read LinearLayout's own total
        // length, that value replaces it.
        int mPaddingTop = getPaddingTop(), mPaddingBottom = getPaddingBottom(), mPaddingLeft = getPaddingLeft(),
                mTotalLength = measuredTotalLength();
        int[] mMaxAscent = new int[2];
        int[] mMaxDescent = new int[2];
        try {
            Field mPaddingTopField = View.class.getDeclaredField("mPaddingTop");
            mPaddingTopField.setAccessible(true);
            mPaddingTop = (int) mPaddingTopField.get(this);

            Field mPaddingBottomField = View.class.getDeclaredField("mPaddingBottom");
            mPaddingBottomField.setAccessible(true);
            mPaddingBottom = (int) mPaddingBottomField.get(this);

            Field mPaddingLeftField = View.class.getDeclaredField("mPaddingLeft");
            mPaddingLeftField.setAccessible(true);
            mPaddingLeft = (int) mPaddingLeftField.get(this);

            Field mTotalLengthField = LinearLayout.class.getDeclaredField("mTotalLength");
            mTotalLengthField.setAccessible(true);
            mTotalLength = (int) mTotalLengthField.get(this);

            Field mMaxAscentField = LinearLayout.class.getDeclaredField("mMaxAscent");
            mMaxAscentField.setAccessible(true);
            mMaxAscent = (int[]) mMaxAscentField.get(this);

            Field mMaxDescentField = LinearLayout.class.getDeclaredField("mMaxDescent");
            mMaxDescentField.setAccessible(true);
            mMaxDescent = (int[]) mMaxDescentField.get(this);

        } catch (Exception e) {

        }

        int childTop;
        int childLeft;

        final int width = r - l;
        final int height = b - t;

        // Space available for child
        int childSpace = height - mPaddingTop - mPaddingBottom;
        childLeft = mPaddingLeft;

        final int count = getChildCount();

        final boolean mBaselineAligned = isBaselineAligned();

        // Center-horizontal stays center-horizontal when resolved for right-to-left, so the first
        // case applies and the row is centered.
        int absoluteGravity = Gravity.getAbsoluteGravity(Gravity.CENTER_HORIZONTAL, View.LAYOUT_DIRECTION_RTL);

        switch (absoluteGravity) {
            case Gravity.CENTER_HORIZONTAL:
                // Example: a width of 200 and a total of 96 move the start 52px past the left
                // padding.
                childLeft += (width - mTotalLength) / 2;
                break;

            case Gravity.RIGHT:
                childLeft += width - mTotalLength;
                break;
        }

        for (int i = 0; i < count; i++) {
            // Children are walked from the last index down to 0, so child 0 ends up rightmost.
            int childIndex = -1 * i + (count - 1);
            View view = getChildAt(childIndex);
            if (view == null) {
                childLeft += 0;
            } else if (view.getVisibility() != GONE) {
                final int childWidth = view.getMeasuredWidth();
                final int childHeight = view.getMeasuredHeight();

                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) view.getLayoutParams();

                int gravity = lp.gravity;
                // A negative gravity, the LayoutParams default, becomes CENTER_VERTICAL here, so
                // avatars are vertically centered unless given their own gravity.
                gravity = gravity < 0 ? Gravity.CENTER_VERTICAL : gravity;
                int childBaseline = -1;

                if (mBaselineAligned && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    childBaseline = view.getBaseline();
                }


                switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.TOP:
                        childTop = mPaddingTop + lp.topMargin;
                        if (childBaseline != -1) {
                            childTop += mMaxAscent[1] - childBaseline;
                        }
                        break;

                    case Gravity.CENTER_VERTICAL:
                        // Centers the child between top and bottom padding, shifted by the
                        // difference between its top and bottom margins.
                        childTop = mPaddingTop + ((childSpace - childHeight) / 2)
                                + lp.topMargin - lp.bottomMargin;
                        break;

                    case Gravity.BOTTOM:
                        childTop = b - t - mPaddingBottom - childHeight
                                - lp.bottomMargin;
                        if (childBaseline != -1) {
                            int descent = view.getMeasuredHeight() - childBaseline;
                            childTop -= (mMaxDescent[2] - descent);
                        }
                        break;
                    default:
                        childTop = mPaddingTop;
                        break;

                }


                childLeft += lp.leftMargin;

                view.layout(childLeft, childTop, childLeft + childWidth,
                        childTop + childHeight);
                // A negative right margin moves the next child placed back over this one by that
                // amount.
                childLeft += childWidth + lp.rightMargin;
            }
        }
    }


    /**
     * Lets the caller set up each image view before it is added and loaded.
     */
    public interface OnImageViewCreatedListener {

        void onImageViewCreated(WdImageView imageView);

    }
}
