/*
 * Shows up to three topic banners from search results in fixed image slots of an inflated layout.
 * setTopicView fills the slots, hides and disables the unused ones, records each link URL, and
 * logs one exposure per banner shown. A tap maps the view id to a slot index, opens that slot's
 * URL as a static H5 page, and logs a click with the search keyword.
 */
package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchNewBanner extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    /**
     * These three arrays are parallel: index i in banners, urls and bannerIds refers to the same
     * slot.
     */
    private WdImageView[] banners = new WdImageView[3];
    private String[] urls = new String[3];
    private int[] bannerIds = new int[]{R.id.banner_one , R.id.banner_two, R.id.banner_three};

    public SearchNewBanner(Context context) {
        super(context);
        init(context);
    }

    public SearchNewBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchNewBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Set by setTopicView; its keyword is read for exposure and click tracking, so it must be
     * non-null by then.
     */
    SearchFilterInfo mFilterInfo;
    private void init(Context context) {
        mContext = context;
        inflate(context, R.layout.wdb_search_new_banner, this);

        // The layout must contain image views with all three ids, in slot order.
        for (int i = 0; i < 3; i++) {
            banners[i] = (WdImageView)findViewById(bannerIds[i]);
        }
    }

    /**
     *
     * @param bannerInfoList banner列表信息
     * @param filterInfo 过滤信息
     */
    public void setTopicView(List<SearchItem> bannerInfoList, SearchFilterInfo filterInfo, boolean isLimitMode) {
        // Only the container's visibility depends on the list; the loops below still run, and an
        // empty list hides all three slots.
        if (bannerInfoList == null || bannerInfoList.isEmpty()) {
            this.setVisibility(GONE);
        }else {
            this.setVisibility(VISIBLE);
        }
        mFilterInfo = filterInfo;

        // Clamps to the three slots: 5 items fill slots 0 to 2, while 2 items fill slots 0 and 1
        // and leave slot 2 hidden.
        int size = bannerInfoList == null ? 0 : (bannerInfoList.size() > 3 ? 3 : bannerInfoList.size());
        for (int i = 0; i < size; i++) {
            banners[i].setVisibility(View.VISIBLE);
            banners[i].load(bannerInfoList.get(i).bannerUrl);
            banners[i].setOnClickListener(this);
            urls[i] = bannerInfoList.get(i).linkUrl;
        }

        // Unused slots are hidden and lose their tap listener, so they cannot open a URL from an
        // earlier call.
        for (int i = size; i < 3; i++) {
            banners[i].setVisibility(View.GONE);
            banners[i].setOnClickListener(null);
        }
        exposeEvent(size);
    }

    @Override
    public void onClick(View view) {
        // Slot index comes from the tapped view's id and matches the order of bannerIds.
        if (view.getId() == R.id.banner_one) {
            bannerClick(0);
        } else if (view.getId() == R.id.banner_two) {
            bannerClick(1);
        } else if (view.getId() == R.id.banner_three) {
            bannerClick(2);
        }
    }

    private void bannerClick(int index) {
        HybridClient.toStaticH5(getContext(), urls[index]);

        JSONObject obj = new JSONObject();
        try {
            obj.put("keyword", mFilterInfo.keyword);
            obj.put("url", urls[index]);
            // type carries the slot index as a string, the same value the exposure event sends.
            obj.put("type", "" + index);
            obj.put("actionName", "rs_banner");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("banner_button", obj);
    }


    private void exposeEvent(int size) {
        for (int i = 0; i < size; i++) {
            HashMap<String, String> values = new HashMap<>();
            values.put("url", urls[i]);
            values.put("type", "" +  i);
            values.put("keyword", mFilterInfo.keyword );
            // cardType and positionIndex are fixed values sent with every banner exposure.
            values.put("cardType", "107");
            values.put("positionIndex", "0");
            values.put("actionName", "rs_banner");
            WDUT.trackExposure(values, "SS_results", "banner_button");
        }

    }
}
