/*
 * Inflates a tag layout holding an image and a name, and records the width and height specs of
 * each measure pass.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class CategoryTagsItem extends RelativeLayout {

    private WdImageView tagPic;
    private TextView tagName;
    private int measuredWidth;
    private int measuredHeight;

    public CategoryTagsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CategoryTagsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are taken from the incoming specs before super runs, so they reflect the parent's
        // limits rather than this view's final measured size.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);//宽度 其实是单位坐标点个数
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);//高度 单位坐标点个数
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflates into this view, so the find calls below search its new children.
        inflate(getContext(), R.layout.layout_category_tags_item, this);
        tagPic = findViewById(R.id.tag_pic);
        tagName = findViewById(R.id.tag_name);
    }
}
