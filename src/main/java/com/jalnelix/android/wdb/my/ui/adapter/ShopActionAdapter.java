/*
 * Shows a list of ShopAction entries whose type field selects the layout: type 2 gets the cancel
 * layout and binds nothing, and type 1 gets the standard layout with a title and an optional
 * description chosen by exact match on the action string. Other types also get the standard
 * layout, but bindAction sets nothing on them.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.homepage.model.ShopAction;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

/**
 * 店铺动作，如关注、取关、屏蔽、设置特别关注、取消特别关注、取消屏蔽
 */
public class ShopActionAdapter extends BaseQuickAdapter {
    @Override
    protected void convert(BaseViewHolder holder, Object item, int position) {
        bindAction(holder, (ShopAction) item, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 2, including 1, uses the standard action layout.
        if (viewType != 2) {
            return new BaseViewHolder(getItemView(R.layout.wdb_my_shop_action, parent));
        } else {
            return new BaseViewHolder(getItemView(R.layout.wdb_my_shop_action_cancle, parent));
        }
    }

    protected void bindAction(BaseViewHolder holder, ShopAction item, int position) {
        // Types other than 1 and 2 bind nothing.
        int type = getDefItemViewType(position);
        if (type == 1) {
            bindFollowAction(holder, item);
        } else if (type == 2) {
            bindEmptyAction(holder, item);
        }
    }

    private void bindFollowAction(BaseViewHolder holder, ShopAction item) {
        TextView descriptionView = (TextView) holder.itemView.findViewById(R.id.wdb_my_des);
        TextView titleView = (TextView) holder.itemView.findViewById(R.id.wdb_my_title);
        // Matched exactly against six labels. Three of them, the two special-follow actions and
        // the block action, show a description; the rest pass null, which hides it.
        switch (item.action) {
            case "关注":
                setTitle(titleView, "关注");
                setDescription(descriptionView, null);
                break;
            case "取消关注":
                setTitle(titleView, "取消关注");
                setDescription(descriptionView, null);
                break;
            case "设置特别关注":
                setTitle(titleView, "设置特别关注");
                setDescription(descriptionView, "可以第一时间收到TA的上新提醒");
                break;
            case "取消特别关注":
                setTitle(titleView, "取消特别关注");
                setDescription(descriptionView, "取消后就不能收到TA的上新提醒了哦");
                break;
            case "屏蔽TA的动态":
                setTitle(titleView, "屏蔽TA的动态");
                setDescription(descriptionView, "屏蔽后，你将不会在“入坑-关注”页面看到TA的新动态");
                break;
            case "取消屏蔽TA的动态":
                setTitle(titleView, "取消屏蔽TA的动态");
                setDescription(descriptionView, null);
                break;
        }
    }

    /**
     * Empty or null text hides the view instead of leaving a blank line; setDescription follows
     * the same rule.
     */
    private void setTitle(TextView titleView, String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    private void setDescription(TextView descriptionView, String description) {
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    /**
     * Type-2 rows are shown with their inflated layout as it is; nothing is set on them here.
     */
    private void bindEmptyAction(BaseViewHolder holder, ShopAction item) {

    }

    @Override
    protected int getDefItemViewType(int position) {
        // Every element of mData must be a ShopAction; its type drives both the layout choice and
        // the binding.
        return ((ShopAction) mData.get(position)).type;
    }
}
