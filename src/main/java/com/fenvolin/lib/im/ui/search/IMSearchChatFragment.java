package com.fenvolin.lib.im.ui.search;

import android.os.Bundle;
import android.view.View;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.ui.ChatFragment;

import java.util.List;

/**
 * 从消息搜索结果进入的聊天页：打开后定位到 key_search_msg_id 那条消息
 */
public class IMSearchChatFragment extends ChatFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final long searchMsgId = getArguments() == null ? 0 : getArguments().getLong("key_search_msg_id");
        if (searchMsgId == 0 || mListView == null) {
            return;
        }
        mListView.post(new Runnable() {
            @Override
            public void run() {
                List<IMMessage> messages = mAdapter.getAllMessage();
                for (int i = 0; i < messages.size(); i++) {
                    IMMessage m = messages.get(i);
                    if (m.mServerMsgID == searchMsgId || m.mMsgID == searchMsgId) {
                        mListView.setSelection(i);
                        return;
                    }
                }
            }
        });
    }
}
