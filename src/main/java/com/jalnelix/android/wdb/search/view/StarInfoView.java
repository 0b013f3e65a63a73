package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.RespSearchItemResult;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Header of a star keyword: the star's picture, name and line; a tap opens the star's page. Over
 * a topic background the text turns white; under a banner the card drops its top margin.
 */
public class StarInfoView extends LinearLayout {

    private final WdImageView headView;
    private final TextView nameView;
    private final TextView descView;

    public StarInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.wdb_search_single_shop_card, this, true);
        headView = findViewById(R.id.shop_logo);
        nameView = findViewById(R.id.shop_name);
        descView = findViewById(R.id.rec_reason);
    }

    public void setStarInfo(final RespSearchItemResult.StarView starView, SearchFilterInfo filterInfo,
                            boolean hasTopicBackground, boolean hasBanner) {
        if (starView == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        headView.load(starView.headUrl);
        nameView.setText(starView.name);
        descView.setText(starView.desc);
        descView.setVisibility(TextUtils.isEmpty(starView.desc) ? GONE : VISIBLE);
        nameView.setTextColor(hasTopicBackground ? 0xFFFFFFFF : 0xFF333333);
        descView.setTextColor(hasTopicBackground ? 0xCCFFFFFF : 0xFF999999);
        setPadding(0, hasBanner ? 0 : getResources().getDimensionPixelSize(R.dimen.wdb_search_dp03), 0, 0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(starView.jumpUrl)) {
                    Nav.from(getContext()).toUri(starView.jumpUrl);
                }
            }
        });
    }
}
