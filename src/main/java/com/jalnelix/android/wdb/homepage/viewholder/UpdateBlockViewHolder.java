/*
 * Binds a promotion block with one or two entries from the model's data list. The first entry
 * fills the left area. A second non-null entry switches to the double layout with its own
 * right-area click. Otherwise the single layout shows the enter button, and the right area opens
 * the first entry. Each click tracks an event with the entry's type and opens that entry's target
 * page, and a missing or empty list clears the block through showEmpty.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.UpdateBlockModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description ：首页推广区域
 */
public class UpdateBlockViewHolder extends CardViewHolder<UpdateBlockModel> {

    /**
     * Views for the first entry; enterBtn is visible only in the single-entry layout.
     */
    private WdImageView logo1;
    private TextView title1;
    private TextView subTitle1;
    private View enterBtn;
    private View leftArea;
    //第二项的显示区域
    private WdImageView logo2;
    private TextView title2;
    private TextView subTitle2;
    private View rightArea;

    public UpdateBlockViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void initViews(View itemView) {
        logo1 = itemView.findViewById(R.id.user_logo);
        title1 = itemView.findViewById(R.id.title);
        subTitle1 = itemView.findViewById(R.id.sub_title);
        enterBtn = itemView.findViewById(R.id.enter_btn);
        leftArea = itemView.findViewById(R.id.left_area);
        logo2 = itemView.findViewById(R.id.user_logo2);
        title2 = itemView.findViewById(R.id.title2);
        subTitle2 = itemView.findViewById(R.id.sub_title2);
        rightArea = itemView.findViewById(R.id.right_area);
    }

    @Override
    public void bindData(int index, View itemView, ViewGroup parent, final UpdateBlockModel model) {
        if (model == null || model.feed == null || model.feed.data == null || model.feed.data.isEmpty()) {
            showEmpty();
            return;
        }
        setPosition(index);
        setIndexes(model.frontType, model.cardId);

        List<UpdateBlockModel.UpdateItemBean> list = model.feed.data;
        // Only the first two entries are read, and any beyond index 1 are ignored. A null first
        // entry leaves the left views as they were, and its listener then does nothing.
        final UpdateBlockModel.UpdateItemBean item = list.get(0);
        if (item != null) {
            title1.setText(item.title);
            subTitle1.setText(item.subTitle);
            logo1.load(item.itemPic);
        }
        // In the single layout both areas share this listener, so a tap anywhere on the block
        // opens the first entry.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", item.type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WDUT.trackClickEvent("promotion_area", jsonObject);
                HybridClient.toStaticH5(AppUtil.getAppContext(), item.targetUrl);
            }
        };
        // A null second entry falls back to the single layout instead of binding the right views.
        if (list.size() > 1 && list.get(1) != null) {
            showDoubleItems();
            final UpdateBlockModel.UpdateItemBean item2 = list.get(1);
            title2.setText(item2.title);
            subTitle2.setText(item2.subTitle);
            logo2.load(item2.itemPic);
            rightArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", item2.type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WDUT.trackClickEvent("promotion_area", jsonObject);
                    HybridClient.toStaticH5(AppUtil.getAppContext(), item2.targetUrl);
                }
            });
        } else {
            showSingleItem();
            rightArea.setOnClickListener(listener);
        }
        leftArea.setOnClickListener(listener);
    }

    /**
     * Blanks the left views and removes both listeners, so a recycled holder neither shows nor
     * opens the previous block. The position and indexes are not updated on this path.
     */
    private void showEmpty() {
        //显示单项布局并清空内容
        showSingleItem();
        logo1.load("");
        title1.setText("");
        subTitle1.setText("");
        leftArea.setOnClickListener(null);
        rightArea.setOnClickListener(null);
    }

    /**
     * showSingleItem and showDoubleItems toggle the same four views in opposite directions and
     * never change rightArea's own visibility, so the right area stays clickable in both layouts.
     */
    private void showSingleItem() {
        enterBtn.setVisibility(View.VISIBLE);
        logo2.setVisibility(View.GONE);
        title2.setVisibility(View.GONE);
        subTitle2.setVisibility(View.GONE);
    }

    private void showDoubleItems() {
        enterBtn.setVisibility(View.GONE);
        logo2.setVisibility(View.VISIBLE);
        title2.setVisibility(View.VISIBLE);
        subTitle2.setVisibility(View.VISIBLE);
    }

}
