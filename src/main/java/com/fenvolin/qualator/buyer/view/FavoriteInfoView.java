/*
 * Switches between a loading area and a tip area with a message and an image, by changing the
 * visibility of the two parent views found by id. showTip and showMessage show the tip area and
 * hide the loading area, and showLoading does the reverse.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * 处理loading和加载错误的显示
 */
public class FavoriteInfoView extends LinearLayout {

    private TextView messageView;
    private ImageView tipImageView;

    private LayoutInflater inflater;

    public FavoriteInfoView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor reaches here with null attrs, so the layout is always inflated
     * into this view.
     */
    public FavoriteInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.wdb_favorite_infoview, this);
        messageView = findViewById(R.id.message);
        tipImageView = findViewById(R.id.tipview);
    }

    /**
     * 当出现错误后，图片显示
     *
     * @param ResId
     */
    public void setTipImage(int ResId) {
        tipImageView.setImageResource(ResId);
    }

    /**
     * 加载提示信息，去空格
     *
     * @param message
     */
    public void showMessage(String message) {
        // The message is trimmed first, so a null message throws a NullPointerException.
        showTip(message.trim());
    }

    public void showTip(String text) {
        messageView.setText(text);
        // The parent views are looked up on every call rather than kept in fields.
        findViewById(R.id.tipviewparent).setVisibility(View.VISIBLE);
        findViewById(R.id.loadingparent).setVisibility(View.GONE);
    }

    public void showLoading() {
        findViewById(R.id.tipviewparent).setVisibility(View.GONE);
        findViewById(R.id.loadingparent).setVisibility(View.VISIBLE);
    }
}
