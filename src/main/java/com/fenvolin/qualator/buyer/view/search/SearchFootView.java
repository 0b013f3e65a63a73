/*
 * A search-results footer that inflates a fixed layout into itself. Its enter button opens the
 * shop detail page and records a click event, but only when a non-empty shop id was passed in.
 */
package com.fenvolin.qualator.buyer.view.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

public class SearchFootView extends RelativeLayout {

    private Context context;
    private String shopId;

    /**
     * Both fields must be set before initView runs, because initView reads the shop id during
     * construction.
     */
    public SearchFootView(Context context, String shopId) {
        super(context);
        this.context = context;
        this.shopId = shopId;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.wdb_search_footview,this);
        // A null or empty shop id leaves the inflated button without a click listener from this
        // view.
        if (!TextUtils.isEmpty(this.shopId)) {
            this.findViewById(R.id.enter_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<>();
                    // The route receives the id under the key "shop_id" and is started from the
                    // context this view was built with.
                    map.put("shop_id", shopId);
                    WDBRoute.shopDetail(context, map);
                    WDUT.commitClickEvent("shop_related_jindian");
                }
            });
        }
    }


}
