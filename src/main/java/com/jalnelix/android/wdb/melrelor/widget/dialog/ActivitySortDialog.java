package com.jalnelix.android.wdb.melrelor.widget.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.adapter.LiveActivitySortAdapter;
import com.jalnelix.android.wdb.melrelor.bean.result.ActivitySortItem;
import com.jalnelix.android.wdb.melrelor.bean.result.ActivitySortResponse;

import java.util.ArrayList;

import melrelor.admin.LiveNavigator;
import melrelor.api4.ApiCallback;
import melrelor.dedup.LiveRoomViewModel;

/**
 * The room's activity ranking: the shops ranked in the live activity, loaded when the dialog
 * opens; a row opens its shop.
 */
public class ActivitySortDialog extends BaseBottomDialog {

    private LiveActivitySortAdapter adapter;
    private TextView updateTimeText;
    private TextView emptyText;

    public static ActivitySortDialog newInstance() {
        return new ActivitySortDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(R.layout.wdb_live_dialog_rank_list, container, false);
        ((TextView) root.findViewById(R.id.rank_title)).setText("活动排行榜");
        updateTimeText = root.findViewById(R.id.rank_update_time);
        emptyText = root.findViewById(R.id.rank_empty);
        root.findViewById(R.id.rank_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        RecyclerView list = root.findViewById(R.id.rank_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LiveActivitySortAdapter();
        adapter.setClickListener(new LiveActivitySortAdapter.OnSortItemClickListener() {
            @Override
            public void onItemClick(ActivitySortItem item, int position) {
                LiveNavigator.openShop(item.getShopId(), getContext());
            }

            @Override
            public void onFocusClick(ActivitySortItem item, int position) {
                LiveNavigator.openShop(item.getShopId(), getContext());
            }
        });
        list.setAdapter(adapter);
        load();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDisplayMetrics().heightPixels * 3 / 5);
        }
    }

    private void load() {
        LiveRoomViewModel viewModel = ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel.class);
        viewModel.loadActivitySort(0, new ApiCallback<ActivitySortResponse>() {
            @Override
            public void onSuccess(ActivitySortResponse data, int statusCode, ThorStatus status) {
                if (!isAdded()) {
                    return;
                }
                boolean empty = data.getRankList() == null || data.getRankList().isEmpty();
                emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
                adapter.setNewData(empty ? new ArrayList<>() : new ArrayList<Object>(data.getRankList()));
                updateTimeText.setText(TextUtils.isEmpty(data.getUpdateTime()) ? "" : data.getUpdateTime() + " 更新");
            }

            @Override
            public void onError(int statusCode, ThorException e) {
                if (isAdded()) {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
