/*
 * Loading view that inflates its layout into itself and lets callers set the text of its
 * loading_msg view through setMessage.
 */
package com.fenvolin.lib.im.ui.costomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.R;

public class IMCustomLoadView extends RelativeLayout {

    private TextView mTvContent;
    private Context mContext;


    public IMCustomLoadView(Context context) {
        this(context, null);
    }

    public IMCustomLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.lib_im_custom_loading_view, this);
        mTvContent = findViewById(R.id.loading_msg);
    }

    /**
     * mTvContent is looked up in init, which every constructor reaches, so the text view is set
     * before any call here.
     */
    public void setMessage(String msg) {
        mTvContent.setText(msg);
    }

}
