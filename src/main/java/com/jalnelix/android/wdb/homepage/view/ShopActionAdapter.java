/*
 * Adapter for a list of ShopAction entries shown as action rows. Each item's own type field is its
 * view type: type 2 inflates the cancel-row layout, and every other type inflates the normal
 * action layout. convert casts the item and dispatches on that type. Type 1 rows get a title, an
 * optional description and an icon chosen by the item's action string. Type 2 rows get no data
 * bound, and other types are left unbound.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.ShopAction;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class ShopActionAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        // Items are cast without a check, so every entry in the data list must be a ShopAction.
        ShopAction action = (ShopAction) item;
        convertAction(helper, action, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // type 2: cancel item
        if (viewType == 2) {
            // The cancel layout is used only for type 2; any unknown type falls back to the normal
            // action layout.
            return new BaseViewHolder(getItemView(R.layout.wdb_homepage_shop_action_cancle, parent));
        } else {
            return new BaseViewHolder(getItemView(R.layout.wdb_homepage_shop_action, parent));
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Reads the type straight from the item, so the same value drives both layout choice and
        // binding.
        return ((ShopAction) mData.get(position)).type;
    }

    protected void convertAction(BaseViewHolder helper, ShopAction item, int position) {
        // The type is re-read from the data list at this position rather than from the item passed
        // in.
        int type = getDefItemViewType(position);
        if (type == 1) {
            bindActionView(helper, item);
        } else if (type == 2) {
            bindDefaultAction(helper, item);
        }
    }

    /**
     * Intentionally binds nothing; the cancel layout carries its own fixed content.
     */
    private void bindDefaultAction(BaseViewHolder helper, ShopAction item) {
    }

    private void bindActionView(BaseViewHolder helper, ShopAction item) {
        TextView des = helper.itemView.findViewById(R.id.wdb_homepage_des);
        TextView title = helper.itemView.findViewById(R.id.wdb_homepage_title);
        ImageView icon = helper.itemView.findViewById(R.id.wdb_homepage_icon);
        // Maps each action string to its display text, description and icon, e.g. the block-feed
        // action shows a block title and hides the description. An action with no matching case
        // leaves the row's views untouched.
        switch (item.action) {
            case "屏蔽动态":
                setTextOrHide(title, "屏蔽TA的动态");
                setDescOrHide(des, null);
                icon.setImageResource(R.drawable.wdb_homepage_ic_feed_shield);
                break;
            case "取消屏蔽动态":
                setTextOrHide(title, "取消屏蔽TA的动态");
                setDescOrHide(des, null);
                icon.setImageResource(R.drawable.wdb_homepage_ic_un_feed_shield);
                break;
            case "关注":
                // This case sets no icon image.
                setTextOrHide(title, "关注");
                setDescOrHide(des, null);
                break;
            case "取消关注":
                setTextOrHide(title, "取消关注");
                setDescOrHide(des, null);
                icon.setImageResource(R.drawable.wdb_homepage_ic_un_collect);
                break;
            case "特别关注":
                setTextOrHide(title, "设置特别关注");
                setDescOrHide(des, "可以第一时间收到TA的上新提醒");
                icon.setImageResource(R.drawable.wdb_homepage_ic_special_collect);
                break;
            case "取消特别关注":
                setTextOrHide(title, "取消特别关注");
                setDescOrHide(des, "取消后就不能收到TA的上新提醒了哦");
                icon.setImageResource(R.drawable.wdb_homepage_ic_un_special_collect);
                break;
        }
    }

    /**
     * A null or empty description hides the view with GONE, so it takes no space in the row.
     */
    private void setDescOrHide(TextView tv, String text) {
        if (!TextUtils.isEmpty(text)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Same show-or-hide rule as setDescOrHide, applied to the title.
     */
    private void setTextOrHide(TextView tv, String text) {
        if (!TextUtils.isEmpty(text)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        } else {
            tv.setVisibility(View.GONE);
        }
    }
}
