/*
 * Binds a recommendation card that shows up to four item pictures and a title taken from the
 * feed's item type. When the feed has a target URL, the whole card opens it through HybridClient.
 * Each click first logs the tag, spoor, source item, card position and type, and the tab id passed
 * to the constructor.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.GuessYouLikeItemNew;
import com.jalnelix.android.wdb.homepage.model.RecommendItemsModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for binding data to recommended items view.
 */
public class RecommendItemsViewHolder extends CardViewHolder<RecommendItemsModel> {

    /**
     * Four image slots, filled in the same order as the ids listed in initViews.
     */
    private WdImageView[] images = new WdImageView[4];
    private TextView titleView;
    private View rootView;
    private int tabId;

    public RecommendItemsViewHolder(View itemView, int tabId) {
        super(itemView);
        initViews(itemView);
        this.tabId = tabId;
    }

    @Override
    public void initViews(View itemView) {
        int[] ids = new int[]{R.id.image_one, R.id.image_two, R.id.image_three, R.id.image_four};
        for (int i = 0; i < 4; i++) {
            images[i] = (WdImageView) itemView.findViewById(ids[i]);
        }
        titleView = itemView.findViewById(R.id.title);
        rootView = itemView.findViewById(R.id.item_root);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent,
            final RecommendItemsModel model) {
        if (model.feed == null || model.feed.itemList == null || model.feed.itemList.isEmpty()) {
            return;
        }
        setPosition(position);
        setIndexes(model.frontType, model.cardId);
        // Only the first four items are used; for example, six items load slots 0 to 3, and a null
        // entry leaves its slot unchanged.
        int size = Math.min(model.feed.itemList.size(), 4);
        for (int i = 0; i < size; i++) {
            GuessYouLikeItemNew item = model.feed.itemList.get(i);
            if (item == null) {
                continue;
            }
            images[i].load(item.itemMainPic);
        }
        final String itemType = model.feed.itemTypeStr;
        // Titles longer than ten characters are cut to their first ten, so a twelve-character type
        // shows ten; empty or null values are set as they are.
        if (TextUtils.isEmpty(itemType) || itemType.length() <= 10) {
            titleView.setText(itemType);
        } else {
            titleView.setText(itemType.substring(0, 10));
        }
        // Without a target URL the listener is cleared, so a recycled card does not keep the
        // previous item's click action.
        if (TextUtils.isEmpty(model.feed.targetUrl)) {
            rootView.setOnClickListener(null);
            return;
        }
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject params = new JSONObject();
                try {
                    params.put("tagName", itemType);
                    params.put("spoor", model.spoor);
                    params.put("sourceItemId", model.feed.sourceItemId);
                    params.put("positionIndex", getPositionIndex());
                    params.put("cardType", getCardType());
                    params.put("tabId", tabId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WDUT.trackClickEvent("feedback_item", params);
                HybridClient.toStaticH5(AppUtil.getAppContext(), model.feed.targetUrl);
            }
        });
    }
}
