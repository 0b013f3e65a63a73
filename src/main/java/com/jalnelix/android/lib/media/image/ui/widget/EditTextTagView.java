/*
 * Holds one EditTextTag child that shows a TextTag's string. setAlignment creates the first child,
 * setTagData copies the text into it, and toggleAlignment fades the child out and swaps in the
 * opposite-aligned variant with the same text. addView replaces any existing child and applies
 * content paddings as margins, mirroring left and right for right alignment. Point offsets are
 * taken from the child so a parent layer can place the tag's dot precisely. After new text is set,
 * updateMargins shifts this view left by however much the text overflows.
 */
package com.jalnelix.android.lib.media.image.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.base.tag.TextTag;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.imagebox.R;

import melrelor.tag2.TagHolder;
import melrelor.tag2.TagPointOffset;
import melrelor.tag2.TagView2;

public class EditTextTagView extends FrameLayout implements TagView2<TextTag>,TagPointOffset {
    private TextTag tag;
    /**
     * True from the start of the fade-out until the replacement child is added; a second toggle is
     * ignored meanwhile.
     */
    private boolean switching;
    // 0 = left aligned, 1 = right aligned
    private int alignment = 0;
    /**
     * Child margins read from attributes, each defaulting to 6dp.
     */
    private int contentPaddingLeft;
    private int contentPaddingRight;
    private int contentPaddingTop;
    private int contentPaddingBottom;
    private int operateIconTouchExpand;
    public EditTextTagView(Context context) {
        this(context,null);
    }

    public EditTextTagView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public EditTextTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // With null attrs the defaults apply; the TypedArray is recycled once all values are read.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EditTextTagView);
        int px6 = ScreenUtils.dpToPx(getContext(),6.0f);
        contentPaddingLeft = typedArray.getDimensionPixelSize(R.styleable.EditTextTagView_tagContentPaddingLeft,px6);
        contentPaddingRight = typedArray.getDimensionPixelSize(R.styleable.EditTextTagView_tagContentPaddingRight,px6);
        contentPaddingTop = typedArray.getDimensionPixelSize(R.styleable.EditTextTagView_tagContentPaddingTop,px6);
        contentPaddingBottom = typedArray.getDimensionPixelSize(R.styleable.EditTextTagView_tagContentPaddingBottom,px6);

        int px3 = ScreenUtils.dpToPx(getContext(),3.0f);
        operateIconTouchExpand = typedArray.getDimensionPixelSize(R.styleable.EditTextTagView_tagOperateIconTouchExpand,px3);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean isSelected() {
        // Always reports not selected, whatever setSelected was given.
        return false;
    }

    @Override
    public boolean isLocked() {
        // Locked when there is no tag, its text is empty, or the text still equals the default tip
        // string resource.
        return getTagData() == null
                || TextUtils.isEmpty(getTagData().getText())
                || TextUtils.equals(getTagData().getText(),getResources().getString(R.string.take_image_tag_default_tips));
    }

    @Override
    public void setAlignment(int align) {
        alignment = align;
        // A child is created only while no tag data is set; after that, only the field changes,
        // and toggleAlignment is what rebuilds the child.
        if(getTagData() == null){
            addView(EditTextTag.createTagView(getContext(),this.alignment));
        }
        invalidate();
    }

    @Override
    public int getAlignment() {
        return alignment;
    }

    @Override
    public int getTagPointCenterToLeftEdgeDistance() {
        // Returns 0 when there is no child, since getChildAt gives null and the instanceof check
        // fails, or when the child does not report offsets.
        try {
            View child = getChildAt(0);
            if(child instanceof TagPointOffset){
                return ((TagPointOffset) child).getTagPointCenterToLeftEdgeDistance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getTagPointCenterToTopEdgeDistance() {
        try {
            View child = getChildAt(0);
            if(child instanceof TagPointOffset){
                return ((TagPointOffset) child).getTagPointCenterToTopEdgeDistance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void setEditable(boolean b) {
        invalidate();
    }

    @Override
    public void setTagData(TextTag tag) {
        // A null tag is ignored, and so is a tag equal to the current one, so the text and margins
        // are not reapplied.
        if(tag == null) return;
        try {
            if(tag.equals(this.tag)){
                return;
            }
        }catch (NullPointerException e){
            return;
        }
        this.tag = tag;
        // Text reaches the child only when exactly one child exists, so setAlignment must run
        // first; otherwise the tag is stored but not shown.
        if(getChildCount() == 1){
            View child = getChildAt(0);
            if(child instanceof TagHolder){
                ((TagHolder) child).setTagData(tag.getData());
            }
            // Deferred to the next animation frame so the widths it reads can reflect the new
            // text.
            postOnAnimation(() -> updateMargins(child));
        }

    }

    // Shifts this view left when the text does not fit into its text view
    private void updateMargins(View view) {
        // Skipped if the view was detached before the posted callback ran.
        if(!isAttachedToWindow()){
            return;
        }
        if(view instanceof EditTextTag){
            EditTextTag tag = (EditTextTag) view;
            int textWidth = tag.getTextWidth();
            int textViewWidth = tag.getTextViewWidth();
            int showWidth = textWidth+tag.getTextPaddingLeft()+tag.getTextPaddingRight();
            // Example: text 180 plus paddings 10 and 10 gives 200; with a text view of 150,
            // leftMargin drops by 50. Only a positive overflow moves the view.
            if(showWidth > textViewWidth){
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if(layoutParams instanceof ViewGroup.MarginLayoutParams){
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    marginLayoutParams.leftMargin = marginLayoutParams.leftMargin - (showWidth-textViewWidth);
                    setLayoutParams(marginLayoutParams);
                }
            }
        }
    }

    @Override
    public TextTag getTagData() {
        return tag;
    }

    /** Takes the tag off the view it is shown on, once its sticker was deleted. */
    public void delete() {
        // Does nothing when the view has no parent.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** True while an alignment switch is swapping the tag, when its point offsets are not settled. */
    public boolean isEditing() {
        return switching;
    }

    public void toggleAlignment(){
        // Ignored while a switch is running or when there is no child.
        if(switching){
            return;
        }
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        // Any alignment other than 0 flips to 0.
        if(alignment == 0){
            alignment = 1;
        }else {
            alignment = 0;
        }
        View tag = EditTextTag.createTagView(getContext(), alignment);
        switching = true;
        // The old child fades out over 100 ms. The swap runs whether the fade ends or is
        // cancelled, so switching is reset either way.
        child.animate().alpha(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                replaceTag(child, tag);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                replaceTag(child, tag);
            }

            private void replaceTag(View oldTag, View newTag) {
                // Only the text moves to the new child; the TextTag held by this view is
                // unchanged.
                if (oldTag instanceof EditTextTag && newTag instanceof EditTextTag) {
                    String tagData = ((EditTextTag) oldTag).getTagData();
                    ((EditTextTag) newTag).setTagData(tagData);
                }
                removeView(oldTag);
                // addView reads the alignment already flipped above, so the margins match the new
                // side.
                addView(newTag);
                switching = false;
            }
        }).start();
    }

    @Override
    public void addView(View child) {
        // Non-TagHolder children are dropped. Otherwise every existing child is removed first, so
        // at most one child remains.
        if(!(child instanceof TagHolder)) return;
        removeAllViews();
        // Turns on onDraw for this container, which a FrameLayout skips by default.
        setWillNotDraw(false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Example: left 6 and right 10 give margins 6 and 10 for alignment 0, and 10 and 6 for any
        // other value.
        if(this.alignment == 0){
            layoutParams.leftMargin = contentPaddingLeft;
            layoutParams.rightMargin = contentPaddingRight;
        }else {
            layoutParams.leftMargin = contentPaddingRight;
            layoutParams.rightMargin = contentPaddingLeft;
        }

        layoutParams.topMargin = contentPaddingTop;
        layoutParams.bottomMargin = contentPaddingBottom;
        super.addView(child, layoutParams);
    }


}
