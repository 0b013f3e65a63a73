/*
 * Displays one operation banner image that opens its jumpUrl on tap. It then logs a
 * "search_operation" click carrying the base data from putBaseData plus the URL, card type,
 * position and a fixed action name.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.OperationVO;

import java.util.HashMap;
import java.util.Map;

public class OperationHolder extends BaseSearchHolder {
    private WDImageView bannerImage;

    public OperationHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_image, parent, false));
        bannerImage = itemView.findViewById(R.id.image);
        bannerImage.setEnableAutoRatio(true);
        setBackground();
    }

    public void bind(OperationVO operation) {
        // The listener captures this operation, so each bind replaces it with one for the new
        // banner.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is started before the tracking event is built.
                Nav.from(v.getContext()).toUri(operation.jumpUrl);

                Map<String, String> paramsMap = new HashMap<>();
                putBaseData(paramsMap);
                paramsMap.put("url", operation.jumpUrl);
                paramsMap.put("cardType", "" + getItemViewType());
                paramsMap.put("positionIndex", "" + getItemPositionForUT());
                paramsMap.put("actionName", "rs_banner");
                WDUT.commitClickEvent("search_operation", paramsMap);
            }
        });
        bannerImage.load(operation.singleImg);
    }
}
