/*
 * Shows a chat with one user as a dialog-style page. The target user id comes from the page
 * parameters, and the chat fragment is added once the IM session reports it is logged in, with a
 * check every 300 ms until then. The page registers with the message bus when it is constructed
 * and unregisters in onDestroy. It closes itself on an im_finish event, on a close tap, or when
 * the user id is missing.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.ui.ChatFragment;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.msg.ForbidMessagePage;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.swipeback.util.SwipeBackUtils;

@ForbidMessagePage
public class ChatDialogActivity extends DefaultActivity {

    private  Handler handler;
    /**
     * Registration sits in finally, so the page joins the message bus even if creating the Handler
     * fails. The Handler binds to the looper of the constructing thread.
     */
    public ChatDialogActivity(){
        try {
            handler = new Handler();
        }finally {
            MessageBus.getInstance().register(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        // Dropping the saved fragment state before super.onCreate keeps the fragment manager from
        // restoring old fragments. The chat fragment is created anew by loadWhenLoggedIn.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        SwipeBackUtils.convertToTranslucent(this, null);
        setContentView(R.layout.wdb_activity_chat_dialog);
        initTitle();
        loadWhenLoggedIn();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initTitle() {
        // Without key_to_userid there is no one to chat with, so the page finishes.
        // loadWhenLoggedIn still runs afterwards, and the isFinishing check in showChatFragment
        // keeps the fragment out.
        if (mParams == null || !mParams.containsKey("key_to_userid")) {
            finish();
            return;
        }

        TextView textView = (TextView) findView(R.id.text_title);
        textView.setText(mParams.get("key_title"));
    }

    // Retry until the IM session has logged in, then show the chat
    private void loadWhenLoggedIn(){
        if(!IMSessionManager.getInstance().isLogin()){
            // A null handler means onDestroy has run, so the polling stops there.
            if(handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadWhenLoggedIn();
                    }
                }, 300);
            }
        }else{
            showChatFragment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadWhenLoggedIn();
    }

    protected Fragment createChatFragment(){
        ChatFragment fragment=  new ChatFragment();
        Bundle args = new Bundle();
        args.putLong("key_to_userid", NumberUtils.toLong(mParams.get("key_to_userid")));
        fragment.setArguments(args);
        return  fragment;
    }


    private void showChatFragment() {
        if (!isFinishing()) {
            Fragment fragment = createChatFragment();
            // replace swaps out any earlier chat fragment. commitAllowingStateLoss avoids the
            // exception a normal commit throws after state is saved, which a delayed retry can
            // reach.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, "fragment").commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        MessageBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                finish();
                break;
            case R.id.txt_chat_list:
                WDBRoute.imChatList(this);
                break;
        }
    }

    @WDSubscribe(route = "im_finish")
    public void onIMEvent() {
        finish();
    }
}
