package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.goods.widget.FollowShopButton;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Prompt to follow the shop, shown to a buyer who keeps visiting a shop not yet followed: the
 * shop's logo and name and a follow button. Following hides the prompt.
 */
public class FocusShopView extends LinearLayout {
    private final WdImageView logoView;
    private final TextView nameView;
    private final FollowShopButton followButton;

    public FocusShopView(Context context) {
        this(context, null);
    }

    public FocusShopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        logoView = new WdImageView(context);
        addView(logoView, new LayoutParams(dp(32), dp(32)));
        nameView = new TextView(context);
        nameView.setTextColor(Color.parseColor("#FF333333"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        nameView.setSingleLine(true);
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        nameParams.leftMargin = pad;
        nameParams.rightMargin = pad;
        addView(nameView, nameParams);
        followButton = new FollowShopButton(context);
        followButton.setCallback(new FollowShopButton.OnFollowClickListener() {
            @Override
            public void onClick(boolean follow) {
                if (follow) {
                    setVisibility(GONE);
                }
            }
        });
        addView(followButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(ItemInfoResponse.ShopInfo shopInfo) {
        if (shopInfo == null) {
            setVisibility(GONE);
            return;
        }
        logoView.load(shopInfo.shopLogo);
        nameView.setText(shopInfo.shopName);
        followButton.setShopId(shopInfo.shopId);
        followButton.setFollow(shopInfo.userShopCollected);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
