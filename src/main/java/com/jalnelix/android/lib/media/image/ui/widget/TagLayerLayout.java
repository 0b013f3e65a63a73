/*
 * A passive overlay layer for tag views. Touch events are neither passed to its children nor
 * consumed, so the layer reports them as unhandled. addTagView places a tag so its point lands on
 * the margins the caller passes.
 */
package com.jalnelix.android.lib.media.image.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import melrelor.tag2.TagPointOffset;
import melrelor.tag2.TagView2;

public class TagLayerLayout extends FrameLayout {
    private final String tagName = "TagLayerLayout";

    public TagLayerLayout(Context context) {
        super(context);
    }

    public TagLayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagLayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Adds the tag hidden, then moves it so its tag point sits at the given margins once laid out
    public void addTagView(TagView2 tagView,ViewGroup.LayoutParams layoutParams){
        View child = (View) tagView;
        // Kept hidden until it has been laid out and moved, so it does not appear at its initial
        // position first.
        child.setVisibility(INVISIBLE);
        addView((View) tagView,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        // Posted so it runs later on the UI thread, once the tag can report its measured offsets.
        post(new Runnable() {
            @Override
            public void run() {
                if(tagView instanceof TagPointOffset){
                    int leftOffset =((TagPointOffset) tagView).getTagPointCenterToLeftEdgeDistance();
                    int topOffset =((TagPointOffset) tagView).getTagPointCenterToTopEdgeDistance();
                    tagView.getHeight();
                    // Example: margins 300 and 200 with offsets 12 and 18 become 288 and 182.
                    // Params of any other type leave the tag invisible.
                    if(layoutParams instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) layoutParams).leftMargin -= leftOffset;
                        ((FrameLayout.LayoutParams) layoutParams).topMargin -= topOffset;
                        ((View) tagView).setLayoutParams(layoutParams);
                        ((View) tagView).setVisibility(VISIBLE);
                    }
                }

            }
        });

    }

    public void clearTags(){
        removeAllViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }


}
