package com.jalnelix.android.wdb.search.adapter.holder.history.recommend;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * A recommended shop on the search history page: logo, name and label; a tap opens the shop.
 * A label marked specialColor is shown in red.
 */
public class HistoryRecommendShopHolder extends RecyclerView.ViewHolder {

    private final WdImageView logoView;
    private final TextView nameView;
    private final TextView labelView;

    public HistoryRecommendShopHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_history_recommend_shop, parent, false));
        logoView = itemView.findViewById(R.id.shop_logo);
        nameView = itemView.findViewById(R.id.shop_name);
        labelView = itemView.findViewById(R.id.shop_label);
    }

    public void bindShop(final TopicListModel.ShopListBean shop) {
        if (shop == null) {
            return;
        }
        logoView.load(shop.shopLogo);
        nameView.setText(shop.shopName);
        labelView.setText(shop.shopLabel);
        labelView.setVisibility(TextUtils.isEmpty(shop.shopLabel) ? View.GONE : View.VISIBLE);
        labelView.setTextColor(shop.specialColor ? 0xFFFF1F50 : 0xFF999999);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(shop.jumpUrl)) {
                    Nav.from(v.getContext()).toUri(shop.jumpUrl);
                }
            }
        });
    }
}
