package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Invitation of an active seller to ask about the item, shown after the buyer has stayed a while:
 * the seller's logo, the seller's first words and a button; a tap opens the chat with the shop
 * about this item, as the bottom bar's chat button does.
 */
public class ConsultShopperView extends LinearLayout implements View.OnClickListener {
    private final WdImageView logoView;
    private final TextView messageView;
    private final TextView buttonView;
    private ItemInfoResponse.ShopInfo shopInfo;
    private ItemInfoResponse.ItemInfo itemInfo;

    public ConsultShopperView(Context context) {
        this(context, null);
    }

    public ConsultShopperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        logoView = new WdImageView(context);
        addView(logoView, new LayoutParams(dp(32), dp(32)));
        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#FF333333"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        messageView.setMaxLines(2);
        LayoutParams messageParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        messageParams.leftMargin = pad;
        messageParams.rightMargin = pad;
        addView(messageView, messageParams);
        buttonView = new TextView(context);
        buttonView.setTextColor(Color.WHITE);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        buttonView.setBackgroundColor(Color.parseColor("#FFFF1F50"));
        buttonView.setPadding(pad, dp(4), pad, dp(4));
        buttonView.setText(R.string.wdb_goods_consult);
        addView(buttonView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }

    public void bind(ItemInfoResponse.ShopInfo shopInfo, ItemInfoResponse.ItemInfo itemInfo) {
        this.shopInfo = shopInfo;
        this.itemInfo = itemInfo;
        if (shopInfo == null) {
            return;
        }
        logoView.load(shopInfo.sellerLogo);
        ItemInfoResponse.HesitateInfo hesitateInfo = shopInfo.hesitateInfo;
        if (hesitateInfo != null) {
            if (hesitateInfo.interactiveInfo != null && !hesitateInfo.interactiveInfo.isEmpty()) {
                messageView.setText(hesitateInfo.interactiveInfo.get(0));
            }
            if (!TextUtils.isEmpty(hesitateInfo.interactiveButtonText)) {
                buttonView.setText(hesitateInfo.interactiveButtonText);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (shopInfo == null || itemInfo == null) {
            return;
        }
        Context context = AppUtil.getAppContext();
        Map<String, String> map = new HashMap<>();
        map.put("key_title", shopInfo.shopId);
        map.put("sid", shopInfo.shopId);
        map.put("productID", itemInfo.itemId);
        map.put("message_source_id", itemInfo.itemId);
        map.put("message_source_type", "2");
        map.put("productName", itemInfo.itemName);
        map.put("productLink", RouteUtils.encodeStr(itemInfo.itemShareUrl));
        map.put("productPrice", context.getString(R.string.wdb_goods_rmb) + NumberParser.parseDivision(itemInfo.itemLowPrice, 100.0));
        map.put("productUrl", RouteUtils.encodeStr(itemInfo.itemHead));
        WDBRoute.imChatDetail(context, map, null);
        setVisibility(GONE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
