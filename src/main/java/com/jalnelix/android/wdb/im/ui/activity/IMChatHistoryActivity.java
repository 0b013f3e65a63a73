/*
 * Shows the chat history with one contact: after a login check it inflates the layout, keeps the
 * title bar's title view and puts a ChatHistoryFragment into R.id.content. The contact id comes
 * from the "key_to_userid" entry of mParams, and a new intent builds and swaps in a fresh fragment
 * under the same tag. finish and the activity launch methods also report to ActivityStore.
 */
package com.jalnelix.android.wdb.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvolin.lib.im.ui.ChatHistoryFragment;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.im.R;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

/**
 * 聊天记录列表页
 */
@NavAuth
public class IMChatHistoryActivity extends DefaultActivity {

    /**
     * Tag of the single history fragment, so that each replace swaps out the previous one instead
     * of adding another.
     */
    private static final String FRAGMENT_TAG = "fragment";

    protected CommonTitlebar titlebar;
    protected TextView titleView;

    private long toUserId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate stops the old history fragment
        // from being restored, so only the fragment added by showHistoryFragment appears.
        if (null != savedInstanceState) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        if (!AuthorityManager.isLogin(IMChatHistoryActivity.this)) {
            finish();
            return;
        }
        setContentView(R.layout.wdb_im_activity_im_history);
        titlebar = findViewById(R.id.titlebar);
        // titleView must be set before showHistoryFragment runs, because createHistoryFragment
        // calls setTitle on it.
        titleView = titlebar.getCommonTitle();
        showHistoryFragment(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showHistoryFragment(intent);
    }

    protected Fragment createHistoryFragment(Intent intent) {
        // Long.parseLong throws on a non-numeric value; when the key is absent, toUserId keeps its
        // previous value, which is 0 on first creation.
        if (mParams.containsKey("key_to_userid")) {
            toUserId = Long.parseLong(mParams.get("key_to_userid"));
        }
        setTitle("聊天记录");
        ChatHistoryFragment fragment = new ChatHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_show_type", 0);
        bundle.putLong("key_to_userid", toUserId);
        fragment.setArguments(bundle);
        return fragment;

    }

    private void showHistoryFragment(Intent intent) {
        final Fragment fragment = createHistoryFragment(intent);
        // When the activity is already finishing, the fragment is built but never committed.
        if (isFinishing()) {
            return;
        }
        // commitAllowingStateLoss lets the transaction go through even if the state was already
        // saved, for instance when onNewIntent arrives after onSaveInstanceState.
        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.content, fragment, FRAGMENT_TAG)
                                   .commitAllowingStateLoss();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Every exit and launch path below reports to ActivityStore, matching the other activities in
     * this package.
     */
    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(@NonNull Intent intent, int requestCode,
                                       @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode,
                                         @Nullable Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
