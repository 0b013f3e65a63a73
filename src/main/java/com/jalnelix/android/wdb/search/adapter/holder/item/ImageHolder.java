/*
 * Shows one operation image in the search list and, on tap, opens the operation's link and logs a
 * click event. The constructor turns on auto ratio for the image view and calls the base
 * setBackground. Each bind replaces the click listener and loads the image.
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

public class ImageHolder extends SearchItemBaseHolder {
    private WDImageView imageView;

    public ImageHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_image, parent, false));
        imageView = itemView.findViewById(R.id.image);
        imageView.setEnableAutoRatio(true);
        setBackground();
    }

    /**
     * operation must not be null. Its jumpUrl is read when the item is tapped, not when it is
     * bound.
     */
    public void bind(final OperationVO operation) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.from(v.getContext()).toUri(operation.jumpUrl);
                Map<String, String> paramsMap = new HashMap<>();
                // The base fields go in first, so the url, cardType, positionIndex and actionName
                // values put after them win on any shared key.
                putBaseData(paramsMap);
                paramsMap.put("url", operation.jumpUrl);
                // The card type and position are read at tap time, not at bind time.
                paramsMap.put("cardType", getItemViewType() + "");
                paramsMap.put("positionIndex", getItemPositionForUT() + "");
                paramsMap.put("actionName", "rs_banner");
                WDUT.commitClickEvent("search_operation", paramsMap);
            }
        });
        imageView.load(operation.singleImg);
    }
}
