package com.jalnelix.android.wdb.homepage.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.homepage.util.DisplayUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.FashionBlockModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of fashion items side by side; a click opens the item.
 */
public class FashionBlockViewHolder extends CardViewHolder<FashionBlockModel> {

    private LinearLayout itemContainer;

    public FashionBlockViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void initViews(View view) {
        itemContainer = view.findViewById(R.id.fashion_item_container);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final FashionBlockModel model) {
        super.bindData(position, convertView, parent, model);
        itemContainer.removeAllViews();
        if (model == null || model.feed == null || model.feed.data == null || model.feed.data.isEmpty()) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        setIndexes(model.frontType, model.cardId);
        int gap = DisplayUtil.dpToPx(itemView.getContext(), 4);
        int height = DisplayUtil.dpToPx(itemView.getContext(), 110);
        for (int i = 0; i < model.feed.data.size(); i++) {
            final FashionBlockModel.TopItemInfo item = model.feed.data.get(i);
            if (item == null) {
                continue;
            }
            WdImageView imageView = new WdImageView(itemView.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1f);
            lp.leftMargin = itemContainer.getChildCount() == 0 ? 0 : gap;
            itemContainer.addView(imageView, lp);
            if (!TextUtils.isEmpty(item.imgUrl)) {
                imageView.load(item.imgUrl);
            }
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(model, item, index);
                }
            });
        }
    }

    private void onItemClick(FashionBlockModel model, FashionBlockModel.TopItemInfo item, int index) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("itemId", item.itemId);
            jsonObject.put("shopId", item.shopId);
            jsonObject.put("index", index);
            jsonObject.put("pageIndex", getPositionIndex());
            jsonObject.put("cardType", getCardType());
            jsonObject.put("spoor", model.spoor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("fashion_block", jsonObject);
        if (routeToItemDetail(model, item.itemId, model.adsk, model.spoor)) {
            return;
        }
        if (!TextUtils.isEmpty(item.targetUrl)) {
            HybridClient.toStaticH5(itemView.getContext(), item.targetUrl);
        }
    }
}
