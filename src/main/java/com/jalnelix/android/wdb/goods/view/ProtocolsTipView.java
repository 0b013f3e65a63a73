/*
 * Shows a dismissible tip bar for protocol notices. setTipContent supplies the text and a target
 * URL. Tapping anywhere on the bar opens that URL through HybridClient and hides the bar, while
 * the close button only hides it.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.util.TouchUtil;
import com.jalnelix.android.wdb.goods.R;

public class ProtocolsTipView extends FrameLayout {

    private TextView contentText;
    private ImageView closeButton;
    /**
     * Set only by setTipContent and read when the bar is clicked, so it stays null until content
     * is set.
     */
    private String jumpUrl;


    public ProtocolsTipView(Context context) {
        super(context);
        // initViews must run before initListeners, because closeButton is assigned there and would
        // otherwise be null when its listener is attached.
        initViews();
        initListeners();
    }

    public ProtocolsTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initListeners();
    }

    public ProtocolsTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initListeners();
    }

    private void initListeners() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                HybridClient.request(view.getContext(),jumpUrl);
                setVisibility(GONE);
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibility(GONE);
            }
        });
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.wdb_goods_protocol_tip_layout,this);
        contentText = findViewById(R.id.content_tv);
        closeButton = findViewById(R.id.close_btn);
        // The close icon is small, so its touch area is enlarged by 20 to make dismissing easier.
        TouchUtil.expendTouchArea(closeButton,20);
    }

    public void setTipContent(String tipContentText,String jumpUrl) {
        // Only the text depends on the view lookup; the URL is stored either way.
        if (contentText!=null) {
            contentText.setText(tipContentText);
        }
        this.jumpUrl=jumpUrl;
    }
}
