/*
 * Inflates a layout with an image view and a text view into this frame and keeps both, so that
 * setError can later swap the image for a fixed drawable and show the given message.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * link标签
 */
public class LinkTabView extends FrameLayout {
    private WdImageView imageView;
    private TextView textView;

    /**
     * Both constructors take attributes, so code that builds one must pass an AttributeSet, which
     * may be null.
     */
    public LinkTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LinkTabView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }



    private void initView() {
        View.inflate(getContext(), R.layout.wdb_view_link_tab, this);
        imageView = findViewById(R.id.content_img);
        textView = findViewById(R.id.content_text);
    }

    public void setError(String errorMsg) {
        this.imageView.showImgWithResId(R.drawable.link_loading_icon);
        textView.setText(errorMsg);
    }
}
