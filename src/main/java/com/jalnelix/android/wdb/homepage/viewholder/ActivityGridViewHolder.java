package com.jalnelix.android.wdb.homepage.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.homepage.util.DisplayUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.DoubleElevenModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Grid of activity entries laid out row by row. ActivityGridCard has worked out each row's weight
 * sum and common divisor, so an entry's width share is its weight over that divisor.
 */
public class ActivityGridViewHolder extends CardViewHolder<DoubleElevenModel> {

    private LinearLayout gridContainer;

    public ActivityGridViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void initViews(View view) {
        gridContainer = view.findViewById(R.id.activity_grid_container);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final DoubleElevenModel model) {
        super.bindData(position, convertView, parent, model);
        gridContainer.removeAllViews();
        if (model == null || model.feed == null || model.feed.data == null || model.feed.data.isEmpty()) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        setIndexes(model.frontType, model.cardId);
        int rowHeight = DisplayUtil.dpToPx(itemView.getContext(), 80);
        LinearLayout row = null;
        int rowLine = Integer.MIN_VALUE;
        for (int i = 0; i < model.feed.data.size(); i++) {
            final DoubleElevenModel.HomeVenueItem item = model.feed.data.get(i);
            if (item == null) {
                continue;
            }
            if (row == null || item.line != rowLine) {
                rowLine = item.line;
                row = new LinearLayout(itemView.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                Integer weightSum = valueOf(model.feed.lineWeight, rowLine);
                if (weightSum != null && weightSum > 0) {
                    row.setWeightSum(weightSum);
                }
                gridContainer.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            }
            Integer divisor = valueOf(model.feed.lineCommon, rowLine);
            float weight = item.weight <= 0 ? 1f : (divisor == null || divisor <= 0 ? item.weight : item.weight / (float) divisor);
            WdImageView entry = new WdImageView(itemView.getContext());
            row.addView(entry, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight));
            if (!TextUtils.isEmpty(item.imgUrl)) {
                entry.load(item.imgUrl);
            }
            entry.setContentDescription(item.name);
            final int index = i;
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEntryClick(model, item, index);
                }
            });
        }
    }

    private static Integer valueOf(Map<Integer, Integer> map, int line) {
        return map == null ? null : map.get(line);
    }

    private void onEntryClick(DoubleElevenModel model, DoubleElevenModel.HomeVenueItem item, int index) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", item.forwardUrl);
            jsonObject.put("title", item.name);
            jsonObject.put("index", index);
            jsonObject.put("pageIndex", getPositionIndex());
            jsonObject.put("cardType", getCardType());
            jsonObject.put("spoor", model.spoor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("rs_banner", jsonObject);
        if (!TextUtils.isEmpty(item.forwardUrl)) {
            HybridClient.toStaticH5(itemView.getContext(), item.forwardUrl);
        }
    }
}
