/*
 * Builds one input row per named custom field into a content layout and collects the entered
 * values for submission. CustomInfoViews.buildCustomItemView creates each row and records its
 * request object in customInfoMap. getCustom then turns those objects, in row order, into submit
 * copies.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.CustomInfoViews;
import com.jalnelix.transaction.vap.buy.model.CustomInfo;
import com.jalnelix.transaction.vap.buy.model.CustomInfoReq;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpeedOrderCustomView extends FrameLayout {

    LinearLayout contentLayout;
    /**
     * A LinkedHashMap keeps insertion order, so getCustom returns entries in the order the rows
     * were built.
     */
    Map<String, CustomInfoReq> customInfoMap = new LinkedHashMap<>();

    public SpeedOrderCustomView(Context context) {
        super(context);
        initView(context);
    }

    public SpeedOrderCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lib_transaction_speed_order_custom_view, this);
        contentLayout = findViewById(R.id.ll_custom_content);
    }

    /**
     * Returns early once any row exists, so only the first call that builds rows takes effect.
     * Previous entries are copied into recover before clearing, so the builder can receive them. A
     * null or empty list hides the view.
     */
    public void setCustomInfo(List<CustomInfo> customInfoList) {
        if (contentLayout.getChildCount() != 0) {
            return;
        }
        Map<String, CustomInfoReq> recover = new LinkedHashMap<>();
        recover.putAll(customInfoMap);
        customInfoMap.clear();
        contentLayout.removeAllViews();
        if (customInfoList == null || customInfoList.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            for (CustomInfo customInfo : customInfoList) {
                // Null entries and entries without a name get no row.
                if (customInfo == null || TextUtils.isEmpty(customInfo.name)) {
                    continue;
                }
                View rowLinearLayout = CustomInfoViews.buildCustomItemView(recover, customInfoMap, contentLayout, customInfo, 1);
                contentLayout.addView(rowLinearLayout);
            }
        }
    }

    /**
     * Returns an empty list when no rows were built. Each entry is converted with copyForSubmit.
     */
    public List<CustomInfoReq> getCustom() {
        List<CustomInfoReq> customInfoReqList = new ArrayList<>();
        Set<String> keys = customInfoMap.keySet();
        for (String key : keys) {
            customInfoReqList.add(customInfoMap.get(key).copyForSubmit());
        }
        return customInfoReqList;
    }
}
