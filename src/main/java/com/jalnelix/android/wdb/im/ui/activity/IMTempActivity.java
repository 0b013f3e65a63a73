/*
 * Shows the recent-conversation list: after a login check it inflates the layout and adds a
 * RecentContactFragment with fixed arguments into R.id.imapp_id_recent_main. A logged-out user
 * gets the activity finished before any layout is set. finish and the activity launch methods
 * report to ActivityStore.
 */
package com.jalnelix.android.wdb.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvolin.lib.im.ui.RecentContactFragment;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.im.R;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

/**
 * 最新会话页面
 */
@NavAuth
public class IMTempActivity extends DefaultActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked after super.onCreate; returning right after finish skips setContentView, so the
        // fragment container does not exist and no fragment is added.
        if (!AuthorityManager.isLogin(IMTempActivity.this)) {
            finish();
            return;
        }
        setContentView(R.layout.wdb_im_activity_temp);
        addRecentContactFragment();
    }

    private void addRecentContactFragment() {
        // Argument values are fixed here and do not come from the intent or route parameters.
        RecentContactFragment fragment = new RecentContactFragment();
        Bundle args = new Bundle();
        args.putInt("key_show_type", 0);
        args.putInt("key_user_relation", 2);
        fragment.setArguments(args);

        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added rather than replaced, so the container must be empty when this
        // runs, as it is right after setContentView.
        ft.add(R.id.imapp_id_recent_main, fragment);
        // commitAllowingStateLoss lets the add go through even if the activity's state has already
        // been saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Reports to ActivityStore before finishing; the launch overrides below record the next screen
     * in the same way.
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
