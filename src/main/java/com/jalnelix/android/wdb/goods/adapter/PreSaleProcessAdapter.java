/*
 * Shows a list of pre-sale process steps, each inflated from one layout and given a background by
 * its place in the list: a first image at position 0, an end image for the last row, a middle
 * image otherwise. The holder fills title and subtitle from the step and shrinks the subtitle when
 * it is long, and all rows share one click listener. OverlapItemDecoration pulls each row after
 * the first 5 dp to the left so neighbouring backgrounds overlap.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;

import java.util.List;
import java.util.regex.Pattern;

public class PreSaleProcessAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; a null list gives a count of zero.
     */
    List<ItemInfoResponse.PreProcess> processes;
    View.OnClickListener clickListener;

    public PreSaleProcessAdapter(List<ItemInfoResponse.PreProcess> processes, View.OnClickListener clickListener) {
        this.processes = processes;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SaleProcessViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_sale_progress_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SaleProcessViewHolder viewHolder = (SaleProcessViewHolder) holder;
        ItemInfoResponse.PreProcess preProcess = processes.get(position);
        // A one-item list gets only the first background, since position 0 is checked before the
        // last-row case.
        if (position == 0) {
            viewHolder.background.load(R.drawable.wdb_goods_process_first);
        } else if (position == getItemCount() - 1) {
            viewHolder.background.load(R.drawable.wdb_goods_process_end);
        } else {
            viewHolder.background.load(R.drawable.wdb_goods_process_middle);
        }
        viewHolder.bindProcess(viewHolder, preProcess);
        // The shared listener receives the row view, not a position.
        viewHolder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return processes != null ? processes.size() : 0;
    }

    public static class SaleProcessViewHolder extends RecyclerView.ViewHolder {
        public WDImageView background;
        public TextView title;
        public TextView subtitle;

        public SaleProcessViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.iv_background);
            this.title = itemView.findViewById(R.id.tv_progress_title);
            this.subtitle = itemView.findViewById(R.id.tv_progress_subtitle);
        }

        public void bindProcess(SaleProcessViewHolder viewHolder, ItemInfoResponse.PreProcess preProcess) {
            // Clearing first stops a recycled row from showing an earlier step's text when fields
            // are empty or the step is null.
            viewHolder.title.setText("");
            viewHolder.subtitle.setText("");
            if (preProcess == null) return;
            if (!TextUtils.isEmpty(preProcess.processName)) {
                viewHolder.title.setText(preProcess.processName);
            }
            // Reset to 10 on every bind, since a recycled subtitle may still be at 9.
            viewHolder.subtitle.setTextSize(10);
            if (!TextUtils.isEmpty(preProcess.processText)) {
                // \W matches anything outside ASCII letters, digits and underscore, so text with
                // no ASCII letters or underscore, such as 05-20 10:00, shrinks to 9 only from 14
                // characters; other text shrinks from 10.
                if (Pattern.matches("^[0-9\\W]+$", preProcess.processText)) {
                    if (preProcess.processText.length() >= 14) viewHolder.subtitle.setTextSize(9);
                } else {
                    if (preProcess.processText.length() >= 10) viewHolder.subtitle.setTextSize(9);
                }
                viewHolder.subtitle.setText(preProcess.processText);
            }
        }
    }


    public static class OverlapItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Computed once per decoration from the application context.
         */
        private final int spacing = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Position 0 keeps its normal offset; the negative left offset makes each later row
            // start 5 dp inside its predecessor.
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.left = -spacing;
            }
        }
    }


}
