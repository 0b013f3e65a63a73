/*
 * Lays out the trick icon as a full-screen modal: a translucent dark backdrop covers the layout, a
 * 270 by 320 dp picture sits in its centre, and a 24 dp close button is centred below the picture.
 * All of it is built in onInitView, which the base constructor calls.
 */
package com.jalnelix.android.lib.sybeza.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.jalnelix.android.lib.sybeza.R;
import com.jalnelix.android.wdb.business.tool.AppUtil;

/**
 * 中间弹窗口显示
 */
public class TrickWindowView extends TrickImageView {

    public TrickWindowView(Context context) {
        super(context);
    }

    public TrickWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrickWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TrickWindowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onInitView() {
        // #99000000 is black with alpha 0x99 out of 0xFF, so the content behind stays partly
        // visible.
        setBackgroundColor(Color.parseColor("#99000000"));
        LayoutParams imageLayoutParams = new LayoutParams(AppUtil.DensityUtil.dip2px(getContext(), 270f), AppUtil.DensityUtil.dip2px(getContext(), 320f));
        LayoutParams closeLayoutParams = new LayoutParams(AppUtil.DensityUtil.dip2px(getContext(), 24f), AppUtil.DensityUtil.dip2px(getContext(), 24f));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Set before the BELOW rule reads getId, so the close button has an anchor.
        imageView.setId(R.id.wdb_sybeza_center_window);

        imageLayoutParams.addRule(CENTER_IN_PARENT);

        // 关闭按钮在大图底部，居中
        closeLayoutParams.addRule(BELOW, imageView.getId());
        // The 30 dp top margin is the gap between the picture's bottom edge and the close button.
        closeLayoutParams.setMargins(0, AppUtil.DensityUtil.dip2px(getContext(), 30f), 0, 0);
        closeLayoutParams.addRule(CENTER_HORIZONTAL);

        addView(imageView, imageLayoutParams);
        addView(closeView, closeLayoutParams);

        // 中间窗口形式，防止穿透点击到下层控件，需拦截事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
