package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;

/**
 * The goods page's member guidance bar: the members' price with its description; a tap opens the
 * guidance page. Hidden when the item has no guidance or no price.
 */
public class GoodsMemberGuidanceView extends LinearLayout {

    private final TextView priceText;
    private final TextView descText;
    private String url;

    public GoodsMemberGuidanceView(Context context) {
        this(context, null);
    }

    public GoodsMemberGuidanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        priceText = new TextView(context);
        priceText.setTextColor(Color.rgb(0xD0, 0x2B, 0x2B));
        descText = new TextView(context);
        descText.setTextColor(Color.DKGRAY);
        descText.setPadding(padding, 0, 0, 0);
        addView(priceText);
        addView(descText);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    HybridClient.request(getContext(), url);
                }
            }
        });
        setVisibility(GONE);
    }

    public void setData(ItemInfoResponse.MemberGuidance guidance) {
        if (guidance == null || TextUtils.isEmpty(guidance.mgPrice)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        String priceDesc = TextUtils.isEmpty(guidance.mgPriceDesc) ? "" : guidance.mgPriceDesc + " ";
        priceText.setText(priceDesc + "¥" + guidance.mgPrice);
        descText.setText(guidance.mgDesc);
        url = guidance.mgUrl;
    }
}
