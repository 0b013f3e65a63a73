/*
 * Binds the rows of a ranked shop list, each with a rank, logo, name, score and a follow button.
 * Rows that are live get an extra background and badge. Two kinds of tap are reported to one
 * listener: a tap on the whole row and a tap on the follow button. The base adapter calls convert,
 * which hands the item to the holder built in onCreateDefViewHolder.
 */
package com.jalnelix.android.wdb.melrelor.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.ActivitySortItem;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class LiveActivitySortAdapter extends BaseQuickAdapter {

    private RecyclerView recyclerView;

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindItem(helper, (ActivitySortItem) item, position);
    }

    protected void bindItem(BaseViewHolder viewHolder, ActivitySortItem bean, int position) {
        if (viewHolder instanceof SortViewHolder) {
            ((SortViewHolder) viewHolder).bind(bean, position);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new SortViewHolder(getItemView(R.layout.wdb_live_activity_sort_item, parent));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    class SortViewHolder extends BaseViewHolder {

        private View rootView;
        private TextView rankView;
        private FrameLayout headContainer;
        private WdImageView headImage, liveImage;
        private TextView nameView;
        private TextView hotView;
        private TextView focusView;

        public SortViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            rankView = itemView.findViewById(R.id.item_num);
            headContainer = itemView.findViewById(R.id.item_head_fl);
            headImage = itemView.findViewById(R.id.item_head);
            liveImage = itemView.findViewById(R.id.item_head_live);
            nameView = itemView.findViewById(R.id.item_name);
            hotView = itemView.findViewById(R.id.item_hot);
            focusView = itemView.findViewById(R.id.item_focus);
        }

        public void bind(final ActivitySortItem item, final int position) {
            if (item == null) {
                return;
            }

            // Every branch below sets the view's state both ways, for live and not live or for
            // followed and not followed. This way a recycled holder never keeps the look of the
            // row it showed before.
            if (item.isLive()) {
                headContainer.setBackgroundResource(R.drawable.wdb_live_activity_head_bg_live);
            } else {
                headContainer.setBackground(null);
            }

            headImage.load(item.getShopLogo());

            // The row listener captures this item and position. It reads clickListener at tap
            // time, so it may be set after binding.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public synchronized void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(item, position);
                    }
                }
            });

            if (item.isLive()) {
                liveImage.load(R.drawable.wdb_live_activity_item_live_status);
            } else {
                // A row that is not live still makes a load call, with an empty string, so each
                // bind sets this image again and does not rely on its earlier content.
                liveImage.load("");
            }

            rankView.setText(item.getRankStr());
            nameView.setText(item.getShopName());
            hotView.setText(item.getScoreFormat());
            // Followed shops show "已关注" in "#9A9A9A" with no background. Others show "关注" in
            // "#FF3B61" on the follow background.
            focusView.setText(item.isFocus() ? "已关注" : "关注");
            focusView.setTextColor(Color.parseColor(item.isFocus() ? "#9A9A9A" : "#FF3B61"));
            if (item.isFocus()) {
                focusView.setBackground(null);
            } else {
                focusView.setBackgroundResource(R.drawable.wdb_live_activity_item_focus_bg);
            }

            // The follow button has its own listener, so Android delivers taps on it to
            // onFocusClick rather than to the row's onItemClick.
            focusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public synchronized void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onFocusClick(item, position);
                    }
                }
            });
        }
    }

    private OnSortItemClickListener clickListener;

    public void setClickListener(OnSortItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callbacks for the two tap targets of a row. Both receive the item and the position captured
     * when the row was bound.
     */
    public interface OnSortItemClickListener {
        void onItemClick(ActivitySortItem item, int position);

        void onFocusClick(ActivitySortItem item, int position);
    }
}
