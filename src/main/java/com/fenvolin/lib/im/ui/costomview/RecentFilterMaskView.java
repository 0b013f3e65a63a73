/*
 * Overlay for filtering the recent-contacts list by source. Sources come from
 * IMClientConfManager.RecentSourceConfig and show in a three-column grid. showFilter opens the
 * mask, sizes its top spacer to the search bar's position and loads a copy of the caller's current
 * selection into mSelectList. Tapping a cell toggles it in that list. Confirm or reset hand the
 * list to the RecentFilterListener, while tapping the dimmed mask reports a cancel. Each of these
 * closes the mask through hideFilter.
 */
package com.fenvolin.lib.im.ui.costomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.ui.IMInnerActivityManager;
import com.fenvolin.lib.im.util.IMReportManager;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager.WdGridLayoutManager;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近联系人页面筛选遮罩view
 */

public class RecentFilterMaskView extends LinearLayout {

    private View mFilterMaskRL;
    private View mFilterMaskTopSpaceLL;
    private View mFilterMaskSearchRL;
    private RecyclerView mRecyclerView;
    private View mFilterMaskResetTV;
    private View mFilterMaskConfirmTV;
    private View mFilterContentRL;

    private FilterAdapter mAdapter;

    /**
     * Working selection edited in place by cell taps; the listener receives this same list
     * instance, which the next showFilter clears and refills.
     */
    private List<IMClientConfManager.RecentSourceItem> mSelectList = new ArrayList<>();

    public RecentFilterMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RecentFilterMaskView(Context context) {
        this(context, null);
    }

    public RecentFilterMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Optional; every use is null-checked, so with no listener the buttons only close the mask.
     */
    private RecentFilterListener mFilterListener;

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_im_recent_filter_layout, this);
        mFilterMaskRL = findViewById(R.id.im_id_recent_filter_mask_rl);
        mFilterMaskTopSpaceLL = findViewById(R.id.im_id_recent_filter_mask_top_space_ll);
        mFilterMaskSearchRL = findViewById(R.id.im_id_recent_filter_mask_search_rl);
        mRecyclerView = findViewById(R.id.im_id_recent_filter_recycler_view);
        mFilterMaskResetTV = findViewById(R.id.im_id_recent_filter_reset_tv);
        mFilterMaskConfirmTV = findViewById(R.id.im_id_recent_filter_confirm_tv);
        mFilterContentRL = findViewById(R.id.im_id_recent_filter_content_rl);
        // The search entry sends a click report, then starts an inner activity chosen by the code
        // 257.
        mFilterMaskSearchRL.setOnClickListener(v -> {
            IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(), "au2a3g.n5aoxzmbekd2uvtrj_l7.bxjflgt5gw.0");
            IMInnerActivityManager.startActivity(getContext(), 257);
        });
        //拦截内容区域的点击，避免传到遮罩上
        mFilterContentRL.setOnClickListener(v -> {
        });
        // A tap on the mask outside the content reports a cancel without a result; unconfirmed
        // toggles are dropped because showFilter reloads the selection.
        mFilterMaskRL.setOnClickListener(v -> {
            if (mFilterListener != null) {
                mFilterListener.onFilterCancel();
            }
            hideFilter();
        });
        // Reset empties the selection and reports the empty list as the result, rather than a
        // cancel.
        mFilterMaskResetTV.setOnClickListener(v -> {
            mSelectList.clear();
            if (mFilterListener != null) {
                mFilterListener.onFilterResult(mSelectList);
            }
            hideFilter();
        });
        mFilterMaskConfirmTV.setOnClickListener(v -> {
            if (mFilterListener != null) {
                mFilterListener.onFilterResult(mSelectList);
            }
            hideFilter();
        });
        mAdapter = new FilterAdapter(getContext());
        // Toggling uses List.contains and remove, so matching follows the item's equals; rebinding
        // only this position lets convert refresh that cell's selected state.
        mAdapter.setOnRecyclerViewItemClickListener((view, position) -> {
            IMClientConfManager.RecentSourceItem item = mAdapter.getItem(position);
            if (mSelectList.contains(item)) {
                mSelectList.remove(item);
            } else {
                mSelectList.add(item);
            }
            mAdapter.notifyItemChanged(position);
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new WdGridLayoutManager(getContext(), 3));
    }

    /**
     * Requires a non-null selectList and a RelativeLayout parent for the top spacer; for example,
     * 120 sets the spacer 120 pixels tall, so the filter content starts below it.
     */
    public void showFilter(int searchLocationHeight, List<IMClientConfManager.RecentSourceItem> selectList) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFilterMaskTopSpaceLL.getLayoutParams();
        layoutParams.height = searchLocationHeight;
        mFilterMaskTopSpaceLL.setLayoutParams(layoutParams);
        mFilterMaskRL.setVisibility(VISIBLE);
        // Source items are reloaded from the shared config on every open, so config changes show
        // the next time.
        mAdapter.setNewData(IMClientConfManager.RecentSourceConfig.recentSourceList);
        mSelectList.clear();
        mSelectList.addAll(selectList);
        // A full rebind after replacing the selection lets every cell recompute its selected state
        // from the new list.
        mAdapter.notifyDataSetChanged();
    }

    public void hideFilter() {
        mFilterMaskRL.setVisibility(GONE);
    }

    public void setFilterListener(RecentFilterListener filterListener) {
        mFilterListener = filterListener;
    }

    /**
     * Non-static inner adapter, so convert reads the enclosing view's mSelectList directly.
     */
    class FilterAdapter extends BaseQuickAdapter<IMClientConfManager.RecentSourceItem> {

        private LayoutInflater mInflater;

        public FilterAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.lib_im_recent_filter_item, parent, false);
            return new FilterViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, IMClientConfManager.RecentSourceItem item, int position) {
            FilterViewHolder viewHolder = (FilterViewHolder) helper;
            viewHolder.titleTV.setText(item.title);
            // The title's selected state marks whether the item is in the current selection.
            viewHolder.titleTV.setSelected(mSelectList.contains(item));
        }
    }

    public class FilterViewHolder extends BaseViewHolder {
        public TextView titleTV;

        public FilterViewHolder(View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.im_id_recent_filter_item_title_tv);
        }
    }

    public interface RecentFilterListener {
        void onFilterResult(List<IMClientConfManager.RecentSourceItem> list);

        void onFilterCancel();
    }
}
