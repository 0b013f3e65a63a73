/*
 * Shows a group-buy headcount label and price from a CommodityGrouponBean, or hides both when no
 * bean is given. init inflates the layout into this view and caches its three text views, but
 * setGroupInfo changes only the headcount and price views.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.commodity.CommodityGrouponBean;
import com.jalnelix.android.wdb.business.tool.NumberParser;

public class GroupBuyInfo extends RelativeLayout {
    private TextView groupPeople;
    private TextView groupPrice;
    private TextView goGroupBuy;

    public GroupBuyInfo(Context context) {
        super(context);
        init();
    }

    public GroupBuyInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.wdb_commodity_groupbuy_layout, this);
        groupPeople = findViewById(R.id.wdb_group_buy_people);
        groupPrice = findViewById(R.id.wdb_group_buy_price);
        goGroupBuy = findViewById(R.id.wdb_go_group_buy);
    }

    public void setGroupInfo(CommodityGrouponBean grouponBean) {
        if (grouponBean != null) {
            String grouponPrice = NumberParser.parseDivision(grouponBean.grouponPrice, 100.0d);
            // For example, a grouponNum of 3 gives "3人拼团价:", and the price view gets "¥ " followed
            // by the text that NumberParser returns.
            groupPeople.setText(grouponBean.grouponNum+"人拼团价:");
            groupPrice.setText("¥ "+grouponPrice);
            groupPeople.setVisibility(VISIBLE);
            groupPrice.setVisibility(VISIBLE);
        } else {
            // Only these two views are hidden, and a later non-null bean makes them visible again.
            groupPeople.setVisibility(GONE);
            groupPrice.setVisibility(GONE);
        }
    }
}
