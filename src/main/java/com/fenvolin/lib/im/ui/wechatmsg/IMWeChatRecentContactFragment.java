package com.fenvolin.lib.im.ui.wechatmsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.ui.RecentContactAdapter;
import com.fenvolin.lib.im.ui.innerbussiness.IMInnerBussinessFragment;
import com.fenvolin.lib.im.util.IMUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The customers who came through the WeChat official account: their conversations, newest first,
 * refreshed whenever one of them writes.
 */
public class IMWeChatRecentContactFragment extends IMInnerBussinessFragment {

    private RecyclerView mRecyclerView;
    private RecentContactAdapter mAdapter;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * The WeChat channel whose conversations are listed.
     */
    protected int getWeChatConversationType() {
        return IMWeChatConversation.CONVERSATION_TYPE_PUBLIC;
    }

    /**
     * The broadcast sent when a conversation of this channel gets a message.
     */
    protected String getNewMessageAction(Context context) {
        return IMUtils.ActionUtil.getWeChatNewMessageBroadcastAction(context);
    }

    @Override
    public String getTitle() {
        Bundle args = getArguments();
        String title = args == null ? null : args.getString("key_title");
        return TextUtils.isEmpty(title) ? "公众号消息" : title;
    }

    @Override
    public boolean showToolbar() {
        return true;
    }

    @Override
    public void setToolbarMenu(Menu menu) {
        // This list has no toolbar actions.
        menu.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(getNewMessageAction(getActivity()));
        filter.addAction(IMUtils.ActionUtil.getConversationChangeAction(getActivity()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void createContentView(ViewGroup container) {
        mRecyclerView = new RecyclerView(container.getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        container.addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new RecentContactAdapter(getActivity(), loadConversations());
        mRecyclerView.setAdapter(mAdapter);
    }

    private List<IMConversation> loadConversations() {
        List<IMConversation> list = new ArrayList<>();
        for (IMConversation conversation : IMConversationManager.getAllConversation()) {
            if (conversation instanceof IMWeChatConversation
                    && ((IMWeChatConversation) conversation).mConversationType == getWeChatConversationType()) {
                list.add(conversation);
            }
        }
        IMConversationManager.sort(list);
        return list;
    }

    private void refresh() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.resetData(loadConversations());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            // Already gone with the activity.
        }
    }
}
