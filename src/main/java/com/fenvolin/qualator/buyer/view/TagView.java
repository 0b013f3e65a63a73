/*
 * A tag label with a pulsing dot, placed inside a rectangle by its layout margins and able to
 * record its position back into its TagInfo. The dot and dot-background animations chain into each
 * other, so they alternate until cleared. layoutTag puts the dot either left of the text or, for a
 * left-facing tag, at the text's right end. adjustPosition measures the tag, keeps it inside the
 * rectangle and, for draggable tags, writes the dot centre into locX and locY as fractions of the
 * rectangle. Touches go to a gesture detector that reports taps, drags the tag and flips its side
 * on a long press.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.TagInfo;
import com.fenvolin.qualator.buyer.util.AppUtil;

public class TagView extends RelativeLayout {

    /**
     * DOT_SIZE and PADDING are in dp and converted with dpToPx. DOT_SIZE / 2 in integer math is 15
     * dp, the distance from the dot's left edge to its centre, which is used for locX and locY.
     */
    public static final int DOT_SIZE = 30;
    public static final int PADDING = 8;
    private static final int DOT_OFFSET = 20;

    private RelativeLayout dotContainer;
    private ImageView dotBgView;
    private ImageView dotView;
    private TextView tagText;

    /**
     * These three sizes stay 0 until measureSize runs, and layoutTag, adjustPosition and the drag
     * code all read them.
     */
    private int tagWidth; // tagView的宽
    private int tagHeight; // tagView的高
    private int textWidth;  //文字的宽

    private GestureDetector gestureDetector;
    /**
     * The tag is kept inside this rectangle. locX and locY are divided by its width and height, so
     * both must be above zero for the fractions to be finite.
     */
    private Rect bounds;
    private boolean draggable;
    private TagInfo tagInfo;
    private OnTagClickListener clickListener;
    private Animation dotAnim, dotBgAnim;

    public TagView(Context context, Rect rect, TagInfo tagInfo) {
        this(context, rect, tagInfo, false);
    }

    public TagView(Context context, Rect rect, TagInfo tagInfo, boolean draggable) {
        super(context);
        this.bounds = rect;
        this.tagInfo = tagInfo;
        this.draggable = draggable;

        initViews(context);
    }

    private void initViews(Context context) {

        dotAnim = AnimationUtils.loadAnimation(context, R.anim.wdb_tag_dot_anim);
        dotAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dotBgAnim.reset();
                dotBgView.startAnimation(dotBgAnim);
                dotBgView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        dotBgAnim = AnimationUtils.loadAnimation(context, R.anim.wdb_tag_dotbg_anim);
        dotBgAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dotBgView.setVisibility(GONE);
                dotAnim.reset();
                dotView.startAnimation(dotAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        gestureDetector = new GestureDetector(context, new TagGestureListener());

        dotContainer = new RelativeLayout(context);
        dotBgView = new ImageView(context);
        dotBgView.setImageResource(R.drawable.wdb_ic_dot_bg);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        dotContainer.addView(dotBgView, params);
        dotView = new ImageView(context);
        dotView.setImageResource(R.drawable.wdb_ic_dot);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        dotContainer.addView(dotView, params);

        tagText = new TextView(context);
        tagText.setMaxEms(11);
        tagText.setEllipsize(TextUtils.TruncateAt.END);
        int hPadding = dpToPx(context, PADDING);
        int vPadding = dpToPx(context, 3);
        tagText.setPadding(hPadding, vPadding, hPadding, vPadding);
        tagText.setTextColor(0xffffffff);
        tagText.setTextSize(12f);
        tagText.setSingleLine();
        tagText.setEllipsize(TextUtils.TruncateAt.END);
        if (tagInfo != null) {
            // Only the type that AppUtil derives from the tag URL changes the look. Type 0 gets a
            // cart icon to the left of the text; any other type gets none.
            int type = AppUtil.getTypeFromTagUrl(tagInfo.tagUrl);
            if (type == 0) {
                tagText.setBackgroundResource(R.drawable.wdb_tag_gray_bg);
                Drawable drawable = getResources().getDrawable(R.drawable.wdb_ic_white_cart);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tagText.setCompoundDrawables(drawable, null, null, null);
                tagText.setCompoundDrawablePadding(dpToPx(context, 5));
            } else {
                tagText.setBackgroundResource(R.drawable.wdb_tag_gray_bg);
                tagText.setCompoundDrawables(null, null, null, null);
                tagText.setCompoundDrawablePadding(0);
            }
            tagText.setText(tagInfo.tag);
        }

        // This runs before any measure, so a left-facing tag is laid out here with a textWidth of
        // 0 and laid out again by adjustPosition.
        if (tagInfo != null) {
            layoutTag(tagInfo.isLeft);
        }
    }

    private void layoutTag(boolean isLeft) {
        // Re-adds the dot and the text. On the right-facing layout, the dot sits at the left and
        // the text starts 22 dp in. On the left-facing layout, the text starts at 0 and the dot's
        // left edge is moved to textWidth minus PADDING.
        removeAllViews();

        int dotSize = dpToPx(getContext(), DOT_SIZE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.width = dotSize;
        params.height = dotSize;
        if (isLeft) {
            params.leftMargin = textWidth - dpToPx(getContext(), PADDING);
        }
        addView(dotContainer, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        if (!isLeft) {
            params.leftMargin = dpToPx(getContext(), 22);
        }
        addView(tagText, params);

        // Every relayout restarts the animation loop from the dot, with the background hidden.
        dotAnim.reset();
        dotBgAnim.reset();
        dotBgView.clearAnimation();
        dotBgView.setVisibility(GONE);
        dotView.startAnimation(dotAnim);
    }

    @Override
    public void setVisibility(int visibility) {
        // GONE stops and resets both animations, and VISIBLE restarts the loop from the dot.
        // INVISIBLE leaves the animations untouched.
        if (visibility == GONE) {
            dotView.clearAnimation();
            dotBgView.clearAnimation();
            dotAnim.reset();
            dotBgAnim.reset();
        } else if (visibility == VISIBLE) {
            dotAnim.reset();
            dotBgAnim.reset();
            dotBgView.clearAnimation();
            dotBgView.setVisibility(GONE);
            dotView.startAnimation(dotAnim);
        }
        super.setVisibility(visibility);
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setRect(Rect rect) {
        this.bounds = rect;
    }

    public TagInfo getTagInfo() {
        return tagInfo;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.clickListener = listener;
    }

    private void measureSize() {
        // Caches the whole tag's size and the text's width for layoutTag, adjustPosition and the
        // gesture code.
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagWidth = getMeasuredWidth();
        tagHeight = getMeasuredHeight();
        textWidth = this.tagText.getMeasuredWidth();
    }

    public void adjustPosition() {
        // A parent is needed because the existing layout params are edited as RelativeLayout
        // params; without one, the method returns silently.
        if (getParent() == null)
            return;

        measureSize();
        LayoutParams params = (LayoutParams) getLayoutParams();
        // A tag whose bottom would pass the rectangle's height is moved up by its own height.
        if (params.topMargin + tagHeight > bounds.height()) {
            params.topMargin -= tagHeight;
        }
        // Only a draggable tag that runs past the right edge is forced to face left, and a tag
        // already marked isLeft is shifted too. At density 2, a textWidth of 200 and a PADDING of
        // 16 px move a leftMargin of 500 to 316. The dot, now at 184 inside the tag, stays at 500
        // while the text moves to its left.
        boolean offset = draggable && params.leftMargin + tagWidth > bounds.width();
        if (tagInfo != null && (tagInfo.isLeft || offset)) {
            params.leftMargin -= textWidth - dpToPx(getContext(), PADDING);
            if (params.leftMargin < 0) {
                params.leftMargin = 0;
            }
            layoutTag(true);
        }
        setLayoutParams(params);

        if (draggable && tagInfo != null) {
            // At density 2 the offset is 30 px. For a left-facing tag the dot centre is counted
            // back from the tag's right end: with leftMargin 316, tagWidth 244 (dot at 184 plus
            // 60) and a 1000 px rectangle, locX is (316 + 244 - 30) / 1000 = 0.53.
            int offsetPx = dpToPx(getContext(), TagView.DOT_SIZE / 2);

            if (offset || tagInfo.isLeft) {
                tagInfo.isLeft = true;
                tagInfo.locX = (float) (params.leftMargin + tagWidth - offsetPx) / bounds.width();
            } else {
                tagInfo.locX = (float) (params.leftMargin + offsetPx) / bounds.width();
            }
            tagInfo.locY = (float) (params.topMargin + offsetPx) / bounds.height();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so the detector receives the whole press, move and
        // release sequence.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dotBgView != null) {
            dotBgView.clearAnimation();
        }

        if (dotView != null) {
            dotView.clearAnimation();
        }
    }

    /**
     * Adds 0.5 before truncating, so 3 dp at density 1.5 gives (int)(4.5 + 0.5) = 5.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private class TagGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Measures lazily in case a drag or long press starts before adjustPosition has run.
            if (tagWidth <= 0 || tagHeight <= 0 || textWidth <= 0) {
                measureSize();
            }
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (clickListener != null) {
                clickListener.onClick(TagView.this);
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result = false;
            // Draggable tags must have a TagInfo, because this method and onLongPress use it
            // without a null check.
            if (draggable) {
                LayoutParams params = (LayoutParams) getLayoutParams();
                // getX is relative to this view, which earlier scroll steps have already moved, so
                // e2 minus e1 is about the finger's movement since the last step.
                int x = (int) (e2.getX() - e1.getX() + 0.5f);
                int y = (int) (e2.getY() - e1.getY() + 0.5f);
                int left = x + params.leftMargin;
                int top = y + params.topMargin;
                // The new left is kept at or after the rectangle's left, and the tag's right end
                // at or before its width. The top is limited the same way, and then locX and locY
                // are updated as in adjustPosition.
                if (left <= bounds.left) {
                    left = bounds.left;
                } else if (left + tagWidth >= bounds.width()) {
                    left = bounds.width() - tagWidth;
                }

                if (top <= bounds.top) {
                    top = bounds.top;
                } else if (top + tagHeight >= bounds.height()) {
                    top = bounds.height() - tagHeight;
                }

                params.leftMargin = left;
                params.topMargin = top;
                setLayoutParams(params);
                result = true;

                int offset = dpToPx(getContext(), TagView.DOT_SIZE / 2);
                if (tagInfo.isLeft) {
                    tagInfo.locX = (float) (params.leftMargin + tagWidth - offset) / bounds.width();
                } else {
                    tagInfo.locX = (float) (params.leftMargin + offset) / bounds.width();
                }

                tagInfo.locY = (float) (params.topMargin + offset) / bounds.height();
            }
            return result;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (draggable) {
                // Flipping sides shifts the margin by textWidth minus PADDING so the dot stays in
                // place. It happens only if the shifted tag still starts after 0 or ends before
                // the rectangle's width; otherwise a long press does nothing.
                int offset = textWidth - dpToPx(getContext(), PADDING);
                LayoutParams params = (LayoutParams) getLayoutParams();
                if (!tagInfo.isLeft && params.leftMargin > offset) {
                    tagInfo.isLeft = true;
                    layoutTag(tagInfo.isLeft);
                    params.leftMargin -= offset;
                    setLayoutParams(params);
                } else if (tagInfo.isLeft && (params.leftMargin + tagWidth + offset) < bounds.width()) {
                    tagInfo.isLeft = false;
                    layoutTag(tagInfo.isLeft);
                    params.leftMargin += offset;
                    setLayoutParams(params);
                }
            }
        }
    }

    public interface OnTagClickListener {
        public void onClick(TagView tagView);
    }
}
