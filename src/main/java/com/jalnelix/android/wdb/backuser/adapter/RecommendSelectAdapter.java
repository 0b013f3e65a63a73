/*
 * Shows recommended goods with picture, name, reason and a selection icon. All of these are read
 * from the item at bind time. The adapter never changes isSelect, so a row's icon changes only
 * when the item's flag is changed and the row is rebound.
 */
package com.jalnelix.android.wdb.backuser.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.backuser.R;
import com.fenvolin.qualator.buyer.backuser.bean.BackBuyListResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class RecommendSelectAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder viewHolder, Object o, int position) {
        bindItem(viewHolder, (BackBuyListResponse.Item) o, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View send = getItemView(R.layout.wdb_backuser_view_select_good_layout, parent);
        return new Holder(send);
    }

    protected void bindItem(BaseViewHolder viewHolder, BackBuyListResponse.Item item, int position) {
        // Null items are skipped, so a recycled holder keeps the content of whatever it showed
        // before.
        if (item == null) {
            return;
        }
        Holder holder = (Holder) viewHolder;
        // The picture is loaded from the itemMainPic URI.
        holder.imageView.showImgWithUri(item.itemMainPic);
        holder.titleView.setText(item.itemName);
        holder.reasonView.setText(item.recommendReason);
        // Both branches set the icon so that a recycled holder never keeps the previous row's
        // selection state.
        if (item.isSelect) {
            holder.selectIcon.setImageResource(R.drawable.wdb_backuser_recommand_select_icon);
        } else {
            holder.selectIcon.setImageResource(R.drawable.wdb_backuser_recommand_no_select_icon);
        }
    }

    public static final class Holder extends BaseViewHolder {
        private TextView titleView;
        private TextView reasonView;
        private ImageView selectIcon;
        private WdImageView imageView;

        /**
         * The child views are looked up once when the row is inflated and reused on every bind.
         */
        public Holder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.select_title);
            reasonView = itemView.findViewById(R.id.select_count);
            selectIcon = itemView.findViewById(R.id.select_icon);
            imageView = itemView.findViewById(R.id.select_img);
        }
    }
}
