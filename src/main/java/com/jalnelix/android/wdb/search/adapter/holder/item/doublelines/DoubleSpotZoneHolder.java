/*
 * Binds a spot-zone promotion card in the two-column search results. The picture, logo, name,
 * promotion text, recommendation reason and button text come straight from the SearchItem. A tap
 * on the content area routes to the item's url and sends a dollBargain click event carrying that
 * url.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item.doublelines;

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
import com.jalnelix.android.wdb.search.adapter.holder.item.SearchItemBaseHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.util.ImageRatioUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class DoubleSpotZoneHolder extends SearchItemBaseHolder {
    private WdImageView itemImage;
    private WdImageView logoImage;
    private TextView nameText;
    private TextView promotionText;
    private TextView recommendReasonText;
    private TextView btnText;
    private View contentView;

    /**
     * This constructor looks up no views, so bind needs a holder made by the inflating
     * constructor.
     */
    public DoubleSpotZoneHolder(View itemView) {
        super(itemView);
    }

    public DoubleSpotZoneHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_double_spot_zone, parent, false));

        initViews();
    }

    private void initViews() {
        itemImage = itemView.findViewById(R.id.item_pic);
        logoImage = itemView.findViewById(R.id.item_logo);
        nameText = itemView.findViewById(R.id.item_name);
        promotionText = itemView.findViewById(R.id.item_promotion);
        recommendReasonText = itemView.findViewById(R.id.item_recommend_reason);
        btnText = itemView.findViewById(R.id.item_btn_text);
        contentView = itemView.findViewById(R.id.item_content);

        // Font style 1 is applied to the name and button text once here, not on each bind.
        FontUtils.changeViewFont(nameText, 1);
        FontUtils.changeViewFont(btnText, 1);
    }

    /**
     * item must be non-null. Fields are set as given, so a null text leaves the TextView empty.
     */
    public void bind(final SearchItem item) {
        btnText.setText(item.btnText);

        itemImage.load(item.pic);
        promotionText.setText(item.promotionText);
        nameText.setText(item.name);

        loadLogo(item);

        recommendReasonText.setText(item.recommendReason);

        // Only contentView gets a listener; this holder sets none on the rest of the item view.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteUtils.route(itemView.getContext(), item.url);
                trackClick(item);
            }
        });
    }

    /**
     * Keeps the logo 21dp high and sets the width to that height times the URL's ratio. With a
     * ratio of 1.5 and 21dp at density 2 (42px), the width becomes 63px. An empty logo URL leaves
     * the view as it was.
     */
    private void loadLogo(SearchItem item) {
        String logoUrl = item.logo;
        if (!TextUtils.isEmpty(logoUrl)) {
            float ratio = ImageRatioUtil.getImageRatio(logoUrl);
            int desiredHeight = AppUtil.DensityUtil.dip2px(logoImage.getContext(), 21f);
            logoImage.load(logoUrl);
            ViewGroup.LayoutParams params = logoImage.getLayoutParams();
            params.width = (int) (desiredHeight * ratio);
            params.height = desiredHeight;
            logoImage.setLayoutParams(params);
        }
    }

    private void trackClick(SearchItem item) {
        Map<String, Object> utArgs = new HashMap<>();
        utArgs.put("url", item.url);
        WDUT.trackClickEvent("dollBargain", utArgs);
    }
}
