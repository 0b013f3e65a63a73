package com.jalnelix.android.wdb.melrelor.widget.dialog;

import android.os.Bundle;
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
import com.jalnelix.android.wdb.melrelor.adapter.LiveHelpSortAdapter;
import com.jalnelix.android.wdb.melrelor.bean.result.HelpSortBean;

import java.util.ArrayList;

import melrelor.api4.ApiCallback;
import melrelor.dedup.LiveRoomViewModel;

/**
 * The room's help ranking: the viewers who helped it, with a button to help it rush up the
 * ranking. Either button closes the dialog after telling the listener.
 */
public class HelpSortDialog extends BaseBottomDialog {

    public interface OnActionListener {
        void onCancelClick(View view);

        void onBoostClick(View view);
    }

    private OnActionListener actionListener;
    private LiveHelpSortAdapter adapter;
    private TextView emptyText;

    public static HelpSortDialog newInstance() {
        return new HelpSortDialog();
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(R.layout.wdb_live_dialog_rank_list, container, false);
        ((TextView) root.findViewById(R.id.rank_title)).setText("助力榜");
        emptyText = root.findViewById(R.id.rank_empty);
        root.findViewById(R.id.rank_actions).setVisibility(View.VISIBLE);
        root.findViewById(R.id.rank_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        root.findViewById(R.id.rank_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCancelClick(v);
                }
                dismissAllowingStateLoss();
            }
        });
        root.findViewById(R.id.rank_boost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onBoostClick(v);
                }
                dismissAllowingStateLoss();
            }
        });
        RecyclerView list = root.findViewById(R.id.rank_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LiveHelpSortAdapter();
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
        viewModel.loadHelpSortList(new ApiCallback<HelpSortBean>() {
            @Override
            public void onSuccess(HelpSortBean data, int statusCode, ThorStatus status) {
                if (!isAdded()) {
                    return;
                }
                boolean empty = data.getList() == null || data.getList().isEmpty();
                emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
                adapter.setNewData(empty ? new ArrayList<>() : new ArrayList<Object>(data.getList()));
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
