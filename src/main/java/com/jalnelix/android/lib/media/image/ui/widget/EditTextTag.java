/*
 * A tag bubble inflated from a subclass-supplied layout with two dots and a single-line text.
 * While attached, it fades in over 100 ms and pulses the second dot's scale between 0.85 and 1.0
 * until detached. createTagView picks the left-aligned subclass for 0 and the right-aligned one
 * otherwise. The text measurements it exposes let a container work out how far the text overflows
 * its text view.
 */
package com.jalnelix.android.lib.media.image.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.lib.media.imagebox.R;

import melrelor.tag2.TagHolder;
import melrelor.tag2.TagPointOffset;

public abstract class EditTextTag extends FrameLayout implements TagPointOffset,TagHolder<String> {
    /**
     * Milliseconds for one scale pass; with REVERSE repeat, a full grow-and-shrink pulse takes
     * twice this.
     */
    private final int dotAnimDuration = 600;
    private final int fadeDuration = 100;
    private ImageView firstDot;
    private ImageView secondDot;
    private TextView textView;
    protected ViewGroup dotLayout;
    private AnimatorSet dotAnimatorSet;
    private Animator fadeInAnimator;
    /**
     * Last string given to setTagData, returned as is instead of being read back from the text
     * view.
     */
    private String tagData;
    public EditTextTag(Context context) {
        this(context,null);
    }

    public EditTextTag(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public EditTextTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayout runs here, inside this constructor, before subclass field initializers, so
        // implementations must not depend on their own instance fields.
        initViews(context);
    }

    /**
     * 根据对齐方式，创建不同的view
     */
    public static View createTagView(Context context,int alignLeft){
        // Only 0 selects the left tag; any other value, such as 1 or -1, gives the right tag.
        if(alignLeft == 0){
            return new EditTextLeftTag(context);
        }else {
            return new EditTextRightTag(context);
        }
    }

    /**
     * 获取布局id
     */
    protected abstract int getLayout();
    private void initViews(Context context){
        // Inflating with this view as root attaches the layout as children, so the lookups below
        // search that content.
        View view = LayoutInflater.from(context).inflate(getLayout(), this);
        this.firstDot = view.findViewById(R.id.image_text_tag_dot1);
        this.secondDot = view.findViewById(R.id.image_text_tag_dot2);
        this.textView = view.findViewById(R.id.image_text_tag_view);
        this.textView.setSingleLine();
        this.dotLayout = view.findViewById(R.id.image_text_tag_dot_layout);
        initAnimations();
    }



    private void initAnimations() {
        final ObjectAnimator animX = ObjectAnimator.ofFloat(secondDot, "scaleX", 0.85f, 1.0f);
        // -1 repeats without end, so the pulse runs until onDetachedFromWindow cancels it.
        animX.setRepeatCount(-1);
        animX.setRepeatMode(ObjectAnimator.REVERSE);
        final ObjectAnimator animY = ObjectAnimator.ofFloat(secondDot, "scaleY", 0.85f, 1.0f);
        animY.setRepeatCount(-1);
        animY.setRepeatMode(ObjectAnimator.REVERSE);
        dotAnimatorSet = new AnimatorSet();
        dotAnimatorSet.playTogether(animX, animY);
        dotAnimatorSet.setDuration(dotAnimDuration);
        fadeInAnimator = ObjectAnimator.ofFloat(this,"alpha",0f,1.0f);
        fadeInAnimator.setDuration(fadeDuration);
    }

    @Override
    protected void onAttachedToWindow() {
        // The fade and the pulse start again on every re-attach.
        if(fadeInAnimator != null){
            fadeInAnimator.start();
        }
        super.onAttachedToWindow();
        if (dotAnimatorSet != null) {
            dotAnimatorSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the endless pulse once the tag leaves the window.
        super.onDetachedFromWindow();
        if (dotAnimatorSet != null) {
            dotAnimatorSet.cancel();
            dotAnimatorSet.removeAllListeners();
        }
        if(fadeInAnimator != null){
            fadeInAnimator.cancel();
            fadeInAnimator.removeAllListeners();
        }
    }

    @Override
    public int getTagPointCenterToTopEdgeDistance() {
        // Vertical centre within the parent; for example, top 40 and height 24 give 52.
        return getTop()+getHeight()/2;
    }

    @Override
    public void setTagData(String data) {
        this.tagData = data;
        if(textView != null){
            textView.setText(data);
        }
    }

    @Override
    public String getTagData() {
        return tagData;
    }

    public int getTextWidth(){
        // Drawn text width in pixels, excluding padding; 0 for empty text.
        if(TextUtils.isEmpty(textView.getText())){
            return 0;
        }
        return (int) textView.getPaint().measureText(textView.getText().toString());
    }

    public int getTextViewWidth(){
        // Only meaningful after a measure pass.
        return textView.getMeasuredWidth();
    }

    public int getTextPaddingLeft(){
        return textView.getPaddingLeft();
    }

    public int getTextPaddingRight(){
      return textView.getPaddingRight();
    }
}
