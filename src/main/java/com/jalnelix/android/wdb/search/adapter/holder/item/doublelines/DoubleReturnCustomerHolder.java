/*
 * Shows a return-customer card in the two-column results: a 2×2 grid of up to four product
 * pictures, the total product count, and a tap that routes to the rebuyer items page for the
 * current keyword. The constructor collects the four image views in row order, and bind fills them
 * from the product list.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item.doublelines;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.ReturnCustomerHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoubleReturnCustomerHolder extends ReturnCustomerHolder {

    private List<WDImageView> imageViews;
    private LinearLayout imgsContent;
    private TextView productNumText;

    public DoubleReturnCustomerHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_double_return_customer, parent, false));
        setBackground();

        imgsContent = itemView.findViewById(R.id.imgs_content);
        productNumText = itemView.findViewById(R.id.product_num_tv);

        imageViews = new ArrayList<>();
        // The layout must hold two row groups under imgs_content, each with two WDImageView
        // children, taken in the order top-left, top-right, bottom-left, bottom-right.
        imageViews.add((WDImageView) ((ViewGroup) imgsContent.getChildAt(0)).getChildAt(0));
        imageViews.add((WDImageView) ((ViewGroup) imgsContent.getChildAt(0)).getChildAt(1));
        imageViews.add((WDImageView) ((ViewGroup) imgsContent.getChildAt(1)).getChildAt(0));
        imageViews.add((WDImageView) ((ViewGroup) imgsContent.getChildAt(1)).getChildAt(1));
    }

    @Override
    public void bind(int position, List<SearchItemDO> products, long totalCount, String keyword) {
        // Stored on the holder so the click listener reads the keyword of the latest bind.
        this.keyword = keyword;
        // With a null list every image is hidden. Unused slots are INVISIBLE rather than GONE, so
        // the grid keeps its size.
        if (products != null) {
            // With two products, slots 0 and 1 show their main pictures and slots 2 and 3 become
            // INVISIBLE; products after the fourth are not shown.
            for (int i = 0; i < imageViews.size(); i++) {
                if (i < products.size()) {
                    imageViews.get(i).setVisibility(View.VISIBLE);
                    imageViews.get(i).load(products.get(i).itemMainPic);
                } else {
                    imageViews.get(i).setVisibility(View.INVISIBLE);
                }
            }
        } else {
            for (WDImageView image : imageViews) {
                image.setVisibility(View.INVISIBLE);
            }
        }
        // The text shows totalCount, not the number of pictures, so 37 products with four pictures
        // reads "37件商品".
        productNumText.setText(String.format("%d件商品", totalCount));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("keyword", DoubleReturnCustomerHolder.this.keyword);
                RouteUtils.route(itemView.getContext(), RouteUtils.getRouteURL("search_rebuyer_items", params));
                DoubleReturnCustomerHolder.this.reportSayingClick();
            }
        });

    }
}
