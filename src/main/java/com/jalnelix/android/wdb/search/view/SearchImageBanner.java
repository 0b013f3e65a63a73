/*
 * Shows one banner image from an inflated layout. setShopBanner loads the picture, logs an
 * exposure event with the link and search keyword straight away, and sets a tap handler that opens
 * the link through Nav and then logs a click event.
 */
package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchImageBanner extends LinearLayout {
    private Context mContext;
    private WdImageView banner;

    public SearchImageBanner(Context context) {
        super(context);
        init(context);
    }

    public SearchImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchImageBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        mContext = context;
        // The layout is inflated into this view and must contain a WdImageView with the id banner.
        inflate(context, R.layout.wdb_search_common_banner, this);
        setOrientation(VERTICAL);
        banner = findViewById(R.id.banner);

    }

    /**
     * filterInfo must not be null because its keyword is read here; an exposure is logged on every
     * call, including a repeat call with the same banner.
     */
    public void setShopBanner(String pictureUrl, final String link, SearchFilterInfo filterInfo) {
        HashMap<String, String> values = new HashMap<>();
        values.put("url", link);
        values.put("keyWord", filterInfo.keyword);
        values.put("actionName", "rs_banner");
        WDUT.trackExposure(values, "SS_results", "banner_button");
        banner.setEnableAutoRatio(false);
        banner.load(pictureUrl);
        banner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is opened before tracking; if building the JSON fails, the error is
                // only printed and the click event is still sent.
                Nav.from(getContext()).toUri(link);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("url", link);
                    jsonObject.put("actionName", "rs_banner");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WDUT.trackClickEvent("banner_button", jsonObject);
            }
        });
    }
}
