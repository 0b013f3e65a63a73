/*
 * Card view that, on its first size change, replaces its parent's layout params. The parent
 * becomes screen-wide, and its height is the screen width times rectRatio plus half of the card's
 * own height. rectRatio comes from a styleable float attribute that defaults to 0.5.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;

/**
 * 控制Header的高度
 */
public class TagDetailHeaderView extends CardView {

    /**
     * Stays 0.5 when the view is built with the one-argument constructor, which reads no
     * attributes.
     */
    private float rectRatio = 0.5f;

    public TagDetailHeaderView(Context context) {
        super(context);
    }


    public TagDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public TagDetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.wdb_homepage_TagDetailHeaderView);
        rectRatio = typedArray.getFloat(R.styleable.wdb_homepage_TagDetailHeaderView_wdb_homepage_rect_ratio, 0.5f);
        typedArray.recycle();
    }

    public boolean adjusted = false;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(adjusted){//只调整一次父布局
            return;
        }

        View parent = (View) getParent();

        int parentWidth = HomeUiUtil.getScreenWidth(getContext());

        // Adding 0.5 before the int cast rounds the result. With a 1080 px screen and ratio 0.5
        // the base is 540, and a card height of 300 adds 150, giving 690.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(parentWidth, (int) (parentWidth * rectRatio + 0.5));
        params.height += h / 2;
        parent.setLayoutParams(params);

        // Later size changes, including any caused by the new parent params, skip the adjustment.
        adjusted = true;
    }
}
