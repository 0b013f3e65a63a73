/*
 * Lists sale process steps, each row a background image with a title and a subtitle.
 * onBindViewHolder chooses a first, middle or end background by position and lets
 * ProcessViewHolder.bind fill the text. ProcessSpacingDecoration shifts each row after the first
 * 5dp to the left so neighbours overlap, and every row shares the one click listener given to the
 * constructor.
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

public class ProcessProgressAdapter extends RecyclerView.Adapter {

    /**
     * May be null; getItemCount then reports zero rows.
     */
    List<ItemInfoResponse.PreProcess> processes;
    View.OnClickListener            clickListener;

    public ProcessProgressAdapter(List<ItemInfoResponse.PreProcess> processes, View.OnClickListener clickListener) {
        this.processes = processes;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProcessViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_sale_progress_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProcessViewHolder viewHolder = (ProcessViewHolder) holder;
        ItemInfoResponse.PreProcess process = processes.get(position);
        // Position 0 is checked first, so a single step gets the first background rather than the
        // end one.
        if (position == 0) {
            viewHolder.background.load(R.drawable.wdb_goods_process_first);
        } else if (position == getItemCount() - 1) {
            viewHolder.background.load(R.drawable.wdb_goods_process_end);
        } else {
            viewHolder.background.load(R.drawable.wdb_goods_process_middle);
        }
        viewHolder.bind(viewHolder, process);
        viewHolder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return processes != null ? processes.size() : 0;
    }

    public static class ProcessViewHolder extends RecyclerView.ViewHolder {

        public WDImageView background;
        public TextView    titleView;
        public TextView    subtitleView;

        public ProcessViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.iv_background);
            titleView = itemView.findViewById(R.id.tv_progress_title);
            subtitleView = itemView.findViewById(R.id.tv_progress_subtitle);
        }

        public void bind(ProcessViewHolder holder, ItemInfoResponse.PreProcess process) {
            // Both texts are cleared first so a recycled holder never keeps a previous step's
            // text, including when process is null.
            holder.titleView.setText("");
            holder.subtitleView.setText("");
            if (process == null) {
                return;
            }
            if (!TextUtils.isEmpty(process.processName)) {
                holder.titleView.setText(process.processName);
            }
            // The subtitle starts at 10sp on every bind and drops to 9sp for long text. Text made
            // only of digits and non-word characters may reach 14 characters before shrinking, and
            // other text shrinks at 10. Example: "08:00 - 20:00" has 13 characters and keeps 10sp.
            holder.subtitleView.setTextSize(10);
            if (!TextUtils.isEmpty(process.processText)) {
                if (Pattern.matches("^[0-9\\W]+$", process.processText)) {
                    if (process.processText.length() >= 14) {
                        holder.subtitleView.setTextSize(9);
                    }
                } else {
                    if (process.processText.length() >= 10) {
                        holder.subtitleView.setTextSize(9);
                    }
                }
                holder.subtitleView.setText(process.processText);
            }
        }
    }

    public static class ProcessSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public ProcessSpacingDecoration() {
            // 5dp converted to pixels once, when the decoration is created.
            spacing = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // getChildAdapterPosition gives -1 for views without a position, so only rows after
            // the first get the negative left offset.
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.left = -spacing;
            }
        }
    }
}
