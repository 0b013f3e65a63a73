/*
 * Hosts an IMMessageFragment and passes it the "type" and "title" values from mParams as fragment
 * arguments. Unlike the other activities in this package, onCreate has no login check. The
 * fragment is placed with a replace into R.id.im_group_message_tab_content, and finish and the
 * launch methods report to ActivityStore.
 */
package com.jalnelix.android.wdb.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.ui.fragment.IMMessageFragment;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

@NavAuth
public class IMGroupMessageListActivity extends DefaultActivity {

    /**
     * Keeps the fragment created in onCreate.
     */
    private IMMessageFragment messageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_im_activity_group_message_detail);

        messageFragment = new IMMessageFragment();
        Bundle args = new Bundle();
        // Values are copied as they are; a missing route key leaves a null argument for the
        // fragment to handle.
        args.putString("type",mParams.get("type"));
        args.putString("title",mParams.get("title"));
        messageFragment.setArguments(args);
        replaceFragment(messageFragment);
    }

    private void replaceFragment(Fragment fragment) {
        // Skipping the transaction when the fragment manager is destroyed avoids committing to a
        // manager that cannot accept it; with commitAllowingStateLoss, a commit after the state
        // was saved is also allowed.
        if (!getSupportFragmentManager().isDestroyed()) {
            getSupportFragmentManager().beginTransaction()
                                       .replace(R.id.im_group_message_tab_content, fragment)
                                       .commitAllowingStateLoss();
        }
    }

    /**
     * Reports to ActivityStore before the activity finishes, as the launch overrides below do when
     * starting other screens.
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
