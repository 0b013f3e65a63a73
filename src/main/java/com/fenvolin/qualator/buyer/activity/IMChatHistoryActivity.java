/*
 * Builds the chat-history screen: reads the chat target and chat type from mParams, hides the
 * titlebar's right area, sets the title, and passes both values to a ChatHistoryFragment as
 * arguments.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.fenvolin.lib.im.ui.ChatHistoryFragment;
import com.qualator.android.lib.navcpt.NavAuth;

@NavAuth
public class IMChatHistoryActivity extends IMSingleFragmentActivity {

    private long           chatTargetId;
    private int            chatType = 0;

    @Override
    protected Fragment createFragment(Intent intent) {
        setVisibility(View.GONE);
        if (mParams != null && mParams.containsKey("sid")) {
            chatTargetId = Long.parseLong(mParams.get("sid"));
        }
        // This check runs after the sid one, so key_to_userid wins when both keys are present.
        // When neither key is present, chatTargetId stays 0. A non-numeric value makes parseLong
        // throw NumberFormatException.
        if (mParams != null && mParams.containsKey("key_to_userid")) {
            chatTargetId = Long.parseLong(mParams.get("key_to_userid"));
        }
        if (mParams != null && mParams.containsKey("key_chat_type")) {
            chatType = Integer.parseInt(mParams.get("key_chat_type"));
        }
        setTitle("聊天记录");
        ChatHistoryFragment fragment = new ChatHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("key_to_userid", chatTargetId);
        bundle.putLong("key_chat_type", chatType);
        fragment.setArguments(bundle);
        return fragment;
    }
}
