/*
 * Lays out a horizontal row of overlapping member avatars, as many as fit the measured width or
 * maxImg plus one, with an end marker image when more members exist. setMembers measures the root
 * at screen size and works out how many avatars fit. It keeps that many members, rebuilds one
 * WdImageView per kept member and loads images into them. Layout runs in reverse child order, so
 * the last child sits leftmost and child 0 rightmost. loadAvatars maps children to members to
 * match, putting the first member at the left.
 */
package com.jalnelix.expcommunity.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupMemberInfo;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 超出可显示数量时收起的头像组
 */

public class GroupHeadPhotoLayout extends LinearLayout {

    /**
     * 当前显示的MemberInfo List
     */
    private List<GroupMemberInfo> members = new ArrayList<>();

    /**
     * Replaced on each setMembers call and invoked for every new image view before it is added.
     */
    private OnImageViewCreatedListener callback;

    /**
     * Maximum number of avatars kept, including the end marker slot when hasMore is true.
     */
    private int visibleCount;
    /**
     * When above zero, caps the row at maxImg plus one views, whatever the width.
     */
    private int maxImg;

    /**
     * True when the member list was longer than visibleCount; child 0 then shows the end marker
     * instead of a member image.
     */
    private boolean hasMore = false;

    public GroupHeadPhotoLayout(Context context) {
        super(context);
        init();
    }

    /**
     * AttributeSet
     */
    public GroupHeadPhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public GroupHeadPhotoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * AttributeSet, defStyleAttr, defStyleRes
     */
    @RequiresApi(api = 21)
    public GroupHeadPhotoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Any exception during layout is swallowed, leaving children where they were.
        try {
            layoutChildren(l, t, r, b);
        } catch (Exception e) {
            /*protect*/
        }
    }

    public void setMembers(List<GroupMemberInfo> members, OnImageViewCreatedListener creator) {
        // A null or empty list leaves the current views and members as they are.
        if (members == null || members.isEmpty()) {
            return;
        }
        // The root is measured at full screen size first, so this view's measured width is known
        // even before a layout pass.
        getRootView().measure(View.MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),View
                .MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().heightPixels,View.MeasureSpec.EXACTLY));
        // 36dp is held back, and each avatar after the first costs 15dp: 21dp wide minus the 6dp
        // overlap. Example at density 2 with a measured width of 300px: (300 - 72) / 30 = 7, plus
        // 1 gives 8 avatars.
        int remainWidth = getMeasuredWidth() - dpToPx(getContext(), 36);
        int perWidth = dpToPx(getContext(), 15);

        visibleCount = getMaxImg() > 0 ? (getMaxImg() + 1) : (remainWidth / perWidth + 1);

        this.members.clear();
        this.callback = creator;

        // Example: 10 members with visibleCount 8 keep members 0 to 7 and build 8 views, and the
        // rightmost view becomes the end marker.
        if (members.size() > visibleCount) {
            hasMore = true;
            this.members.addAll(members.subList(0, visibleCount));
            addAvatarViews(visibleCount);
        } else {
            hasMore = false;
            this.members.addAll(members);
            addAvatarViews(this.members.size());
        }

        loadAvatars();
    }

    public void setMaxImg(int value) {
        maxImg = value;
    }

    private int getMaxImg() {
        return maxImg;
    }

    private void addAvatarViews(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            WdImageView imageView = new WdImageView(getContext());
            if (callback != null) {
                callback.onImageViewCreated(imageView);
            }
            // Each avatar is 21dp square. A -6dp right margin makes it overlap its neighbour in
            // layout order, and child 0, laid out rightmost, gets a 10dp gap instead.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(getContext(), 21), dpToPx(getContext(), 21));
            // Child 0 is laid out last, at the right end of the row, so it gets the 10dp gap.
            if (i != 0) {
                params.rightMargin = -dpToPx(getContext(), 6);
            }
            if (i == 0) {
                //最后一个后面多留出点空
                params.rightMargin = dpToPx(getContext(), 10);
            }
            addView(imageView, params);
        }
    }

    private void loadAvatars() {

        int count = getChildCount();

        // Child i shows member count - i - 1, so child count - 1, laid out leftmost, shows member
        // 0.
        for (int i = count - 1; i >= 0; i--) {
            View childView = getChildAt(i);

            if (childView != null && childView instanceof WdImageView) {
                WdImageView headImg = (WdImageView) childView;
                if (members.isEmpty()) {
                    return;
                }

                // With hasMore, the member mapped to child 0 is not shown; the end drawable takes
                // its place.
                if (i == 0 && hasMore) {
                    headImg.showImgWithResId(R.drawable.group_head_view_end);
                } else {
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
    }


    public int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 21dp at density 2.75 is 57.75,
        // plus 0.5 gives 58.25, which becomes 58.
        return (int) (dpValue * scale + 0.5f);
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

        // Starts from the public padding getters and zero totals. The reflection below replaces
        // them with LinearLayout's own fields when they can be read; if a read fails, the values
        // read before it are kept.
        int mPaddingTop = getPaddingTop(), mPaddingBottom = getPaddingBottom(), mPaddingLeft = getPaddingLeft(), mTotalLength = 0;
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

        // Width and height come from this view's bounds in its parent.
        final int width = r - l;
        final int height = b - t;

        // Space available for child
        int childSpace = height - mPaddingTop - mPaddingBottom;
        childLeft = mPaddingLeft;

        final int count = getChildCount();

        final boolean mBaselineAligned = isBaselineAligned();

        // Gravity.LEFT resolved for left-to-right stays LEFT and matches neither case, so the row
        // begins at the left padding.
        final int absoluteGravity = Gravity.getAbsoluteGravity(Gravity.LEFT, View.LAYOUT_DIRECTION_LTR);

        switch (absoluteGravity) {
            case Gravity.CENTER_HORIZONTAL:
                childLeft += (width - mTotalLength) / 2;
                break;

            case Gravity.RIGHT:
                childLeft += width - mTotalLength;
                break;
        }

        for (int i = 0; i < count; i++) {
            // Walks children from the last index down to 0, so the last added child is placed
            // first, at the left.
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
                // A negative gravity, the LayoutParams default, becomes NO_GRAVITY, which falls to
                // the default case and pins the child to the top padding.
                gravity = gravity < 0 ? Gravity.NO_GRAVITY : gravity;
                int childBaseline = -1;

                // Baselines are used only for top and bottom gravity, and only when the child does
                // not fill the height.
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
                        // Centers the child between the paddings, shifted by the difference
                        // between its top and bottom margins.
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


                // Margins follow layout order, so a negative right margin pulls the next child
                // placed, the one with the lower index, back over the current one.
                childLeft += lp.leftMargin;

                view.layout(childLeft, childTop, childLeft + childWidth,
                        childTop + childHeight);
                childLeft += childWidth + lp.rightMargin;
            }
        }
    }


    /**
     * Lets the caller style each new image view before it is added and loaded.
     */
    public interface OnImageViewCreatedListener {

        void onImageViewCreated(WdImageView imageView);

    }
}
