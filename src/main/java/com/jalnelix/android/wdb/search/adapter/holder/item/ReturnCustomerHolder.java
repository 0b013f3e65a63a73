/*
 * Binds a returning-customer card: up to three product thumbnails and a purchase count. A tap on
 * the card routes to the rebuyer-items search page and logs a click. The keyword is saved in a
 * field so the click handler always uses the latest bound value.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 老客
 */
public class ReturnCustomerHolder extends BaseSearchHolder {
    private WdImageView[] itemImages;
    private TextView goToShopView;
    private TextView itemCountView;
    /**
     * Read by the click listener when the tap happens, not when the card is bound, so it reflects
     * the most recent bind.
     */
    protected String keyword;
    private View contentView;

    public ReturnCustomerHolder(View itemView) {
        super(itemView);
    }

    public ReturnCustomerHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_return_customer, parent, false));
        contentView = itemView.findViewById(R.id.content);
        itemImages = new WdImageView[3];
        itemImages[0] = (WdImageView) itemView.findViewById(R.id.img0);
        itemImages[1] = (WdImageView) itemView.findViewById(R.id.img1);
        itemImages[2] = (WdImageView) itemView.findViewById(R.id.img2);
        itemCountView = itemView.findViewById(R.id.tv_num_of_item);
        goToShopView = itemView.findViewById(R.id.tv_go_to_shop);
    }

    public void bind(int index, List<SearchItemDO> goodsBriefDOList, long buysCount, String keyword) {
        this.keyword = keyword;
        // A null list hides every image slot.
        if (goodsBriefDOList != null) {
            // Slots beyond the list size become INVISIBLE, so the space for the three images is
            // kept.
            for (int i = 0; i < itemImages.length; i++) {
                if (i < goodsBriefDOList.size()) {
                    itemImages[i].setVisibility(View.VISIBLE);
                    itemImages[i].load(goodsBriefDOList.get(i).getItemMainPic());
                } else {
                    itemImages[i].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            for (WdImageView image : itemImages) {
                image.setVisibility(View.INVISIBLE);
            }
        }
        // Shows buysCount followed by "件商品", for example 5 gives "5件商品".
        itemCountView.setText(String.format("%d件商品", buysCount));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("keyword", ReturnCustomerHolder.this.keyword);
                RouteUtils.route(itemView.getContext(), RouteUtils.getRouteURL("search_rebuyer_items", params));
                reportSayingClick();
            }
        });
    }

    /**
     * Sends the click event named "search_saying_card" with only the shared base data.
     */
    protected void reportSayingClick() {
        HashMap<String, String> params = new HashMap<>();
        putBaseData(params);
        WDUT.commitClickEvent("search_saying_card", params);
    }
}
