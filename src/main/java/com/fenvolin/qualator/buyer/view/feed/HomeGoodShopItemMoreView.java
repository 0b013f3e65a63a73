/*
 * Builds the trailing "see more" tile of the good-shop strip, sized from the screen width in the
 * same way as the shop tiles. On tap, it logs a DT_goodshop_more1 event carrying the spoor value
 * given at construction, then opens the good-shop page.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

/** 查看更多view
 */
public class HomeGoodShopItemMoreView extends LinearLayout {
    public HomeGoodShopItemMoreView(final Context context,final String spoor) {
        this(context,null,spoor);
    }

    public HomeGoodShopItemMoreView(final Context context, AttributeSet attrs,final String spoor) {
        super(context, attrs);
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Width is 165/375 of the screen width and height is 164/165 of that width. On a 1080 px
        // screen, integer division gives 1080 * 165 / 375 = 475 and 475 * 164 / 165 = 472.
        width = width * 165 / 375;
        int height = width * 164 / 165;
        LayoutParams params = new LayoutParams(width, height);
        setLayoutParams(params);
        LayoutInflater.from(context).inflate(R.layout.wdb_home_good_shop_item_more, this, true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> utMap = new HashMap<String, String>();
                utMap.put("spoor", spoor);
                WDUT.commitClickEvent("DT_goodshop_more1", utMap);
                WDBRoute.goodShopDetail(context);
            }
        });
    }


}
