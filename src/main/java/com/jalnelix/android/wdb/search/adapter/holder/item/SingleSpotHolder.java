/*
 * Shows a single recommended item with picture, logo, name, promotion text, recommendation reason
 * and button text. Only the inflating constructor calls initViews, which finds the views and bolds
 * the name and button. bind therefore needs a holder built that way. A click anywhere on the
 * content view routes to the item's URL and then logs a "dollBargain" click carrying that URL.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.util.ImageRatioUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 单品推荐
 */
public class SingleSpotHolder extends BaseSearchHolder {

    private WdImageView picView;
    private WdImageView logoView;
    private TextView nameView;
    private TextView promotionView;
    private TextView recommendView;
    private TextView btnView;
    private View contentView;

    /**
     * Leaves every view field unset, so bind cannot be used on a holder built here.
     */
    public SingleSpotHolder(View itemView) {
        super(itemView);
    }

    public SingleSpotHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_signle_spot_zone, parent, false));
        initViews();
    }

    private void initViews() {
        picView = itemView.findViewById(R.id.item_pic);
        logoView = itemView.findViewById(R.id.item_logo);
        nameView = itemView.findViewById(R.id.item_name);
        promotionView = itemView.findViewById(R.id.item_promotion);
        recommendView = itemView.findViewById(R.id.item_recommend_reason);
        btnView = itemView.findViewById(R.id.item_btn_text);
        contentView = itemView.findViewById(R.id.item_content);
        FontUtils.changeViewFont(nameView, Typeface.BOLD);
        FontUtils.changeViewFont(btnView, Typeface.BOLD);
    }

    /**
     * item must be non-null. Every text and image is overwritten on each bind, except the logo,
     * which only changes when the item has one.
     */
    public void bind(final SearchItem item) {
        btnView.setText(item.btnText);
        picView.load(item.pic);
        promotionView.setText(item.promotionText);
        nameView.setText(item.name);
        loadLogo(item);
        recommendView.setText(item.recommendReason);
        // The listener captures this item, so it is replaced on every bind and never points at an
        // older item.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteUtils.route(itemView.getContext(), item.url);
                trackClick(item);
            }
        });
    }

    /**
     * Sizes the logo to a fixed 21dp height and scales the width by the image ratio. At density 3
     * the height is 63 px, and a ratio of 2.0 gives a width of 126 px. An empty logo leaves the
     * view as it was, including any earlier image and size.
     */
    private void loadLogo(SearchItem item) {
        String logo = item.logo;
        if (!TextUtils.isEmpty(logo)) {
            float ratio = ImageRatioUtil.getImageRatio(logo);
            int height = AppUtil.DensityUtil.dip2px(logoView.getContext(), 21.0F);
            logoView.load(logo);
            ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
            layoutParams.width = (int) (height * ratio);
            layoutParams.height = height;
            logoView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only the item URL is sent with the click; no base search data is added here.
     */
    private void trackClick(SearchItem item) {
        Map<String, Object> param = new HashMap<>();
        param.put("url", item.url);
        WDUT.trackClickEvent("dollBargain", param);
    }

}
