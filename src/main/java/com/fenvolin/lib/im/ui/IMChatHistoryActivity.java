package com.fenvolin.lib.im.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fenvolin.lib.im.R;

/**
 * 某个会话的聊天记录：key_chatac_contact_id 为对方，key_chatac_message_id 为定位到的消息，
 * key_chatac_chat_type 为会话类型（缺省单聊）
 */
public class IMChatHistoryActivity extends IMActivity {

    private static final String FRAGMENT_TAG = "chat_history";

    @Override
    public void createContentView(ViewGroup contentView) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_activity_chat_history, contentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getToolBar() != null) {
            getToolBar().setTitle("聊天记录");
        }
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("key_to_userid", getIntent().getLongExtra("key_chatac_contact_id", 0));
        args.putLong("key_msg_id", getIntent().getLongExtra("key_chatac_message_id", 0));
        args.putInt("key_chat_type", getIntent().getIntExtra("key_chatac_chat_type", 0));
        ChatHistoryFragment fragment = new ChatHistoryFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.im_id_chat_history_container, fragment, FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }
}
