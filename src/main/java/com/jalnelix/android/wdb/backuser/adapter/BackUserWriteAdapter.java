/*
 * Lays out a list of saying items with one shared layout whose margins depend on where the row
 * sits. The first row is the head type, the last is the foot type and all others are middle.
 * Negative margins pull neighbouring rows onto each other, so the cards overlap. Binding is passed
 * to BackUserWriteShopVH.
 */
package com.jalnelix.android.wdb.backuser.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.backuser.R;
import com.jalnelix.android.wdb.backuser.bean.BackUserFamiliarResponse;
import com.jalnelix.android.wdb.backuser.viewholder.BackUserWriteShopVH;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class BackUserWriteAdapter extends BaseQuickAdapter {
    /**
     * These values only separate the three margin variants; each holder is created with the
     * margins of its type.
     */
    private static final int TYPE_HEAD = 0x100;
    private static final int TYPE_MIDDLE = 0x101;
    private static final int TYPE_FOOT = 0x102;

    @Override
    protected void convert(BaseViewHolder viewHolder, Object o, int position) {
        bindItem(viewHolder, (BackUserFamiliarResponse.SayingInfo) o, position);
    }

    protected void bindItem(BaseViewHolder viewHolder, BackUserFamiliarResponse.SayingInfo item, int position) {
        // Null items are left unbound.
        if(item == null) {
            return;
        }
        ((BackUserWriteShopVH) viewHolder).a(item, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View view = getItemView(R.layout.wdb_backuser_write_item, parent);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        // Between two neighbouring rows the upper one's -20dp bottom margin and the lower one's
        // -6dp top margin add up, so each pair overlaps by 26dp. The foot row keeps a zero bottom
        // margin so the list ends flush.
        if(viewType == TYPE_HEAD) {
            params.bottomMargin = -AppUtil.DensityUtil.dip2px(parent.getContext(), 20.0f);
        } else if(viewType == TYPE_MIDDLE) {
            params.bottomMargin = -AppUtil.DensityUtil.dip2px(parent.getContext(), 20.0f);
            params.topMargin = -AppUtil.DensityUtil.dip2px(parent.getContext(), 6.0f);
        } else if(viewType == TYPE_FOOT) {
            params.topMargin = -AppUtil.DensityUtil.dip2px(parent.getContext(), 6.0f);
            params.bottomMargin = 0;
        }
        view.setLayoutParams(params);
        return new BackUserWriteShopVH(view);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // With a single item, position 0 is tested first, so that item gets the head type.
        if (position == 0) {
            return TYPE_HEAD;
        } else if (position == getCount() - 1){
            return TYPE_FOOT;
        } else {
            return TYPE_MIDDLE;
        }
    }
}
