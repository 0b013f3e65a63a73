/*
 * Shows saying entries as a stack of rows from a single layout whose negative margins make
 * neighbouring rows overlap. The view type depends only on position (top, middle or bottom), each
 * type gets its own margins when the holder is created, and BackUserSayingHolder2 does the
 * binding.
 */
package melrelor.backuser;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.backuser.R;
import com.jalnelix.android.wdb.backuser.bean.BackUserFamiliarResponse;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.backuser2.BackUserSayingHolder2;

public class WriteItemAdapter extends BaseQuickAdapter<BackUserFamiliarResponse.SayingInfo> {

    /**
     * These three values only choose margins; every type inflates the same layout and holder.
     */
    private static final int TYPE_TOP = 0X100;
    private static final int TYPE_MIDDLE = 0X101;
    private static final int TYPE_BOTTOM = 0X102;

    @Override
    protected void convert(BaseViewHolder holder, BackUserFamiliarResponse.SayingInfo o, int position) {
        bindInfo(holder, o, position);
    }

    /**
     * A null entry leaves the recycled row as it was.
     */
    protected void bindInfo(BaseViewHolder holder, BackUserFamiliarResponse.SayingInfo info, int position) {
        if(info == null) {
            return;
        }

        ((BackUserSayingHolder2) holder).bindSaying(info, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View itemView = getItemView(R.layout.wdb_backuser_write_item, parent);
        // New params start with zero margins, so only the margins set below differ from zero.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top row pulls the next row up by 20dp; the bottom row has only a 6dp top overlap and
        // no bottom margin.
        if(viewType == TYPE_TOP) {
            lp.bottomMargin = -AppUtil.DensityUtil.dip2px(parent.getContext(), 20);
        } else if(viewType == TYPE_MIDDLE) {
            lp.bottomMargin = -AppUtil.DensityUtil.dip2px(parent.getContext(), 20);
            lp.topMargin = -AppUtil.DensityUtil.dip2px(parent.getContext(), 6);
        } else if(viewType == TYPE_BOTTOM) {
            lp.topMargin = -AppUtil.DensityUtil.dip2px(parent.getContext(), 6);
            lp.bottomMargin = 0;
        }
        itemView.setLayoutParams(lp);
        return new BackUserSayingHolder2(itemView);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Position 0 is checked first, so a single-row list gets TYPE_TOP. With three rows the
        // types are top, middle, bottom; with two they are top, bottom.
        if(position == 0) {
            return TYPE_TOP;
        }
        if(position == getCount() - 1) {
            return TYPE_BOTTOM;
        }
        return TYPE_MIDDLE;
    }

}
