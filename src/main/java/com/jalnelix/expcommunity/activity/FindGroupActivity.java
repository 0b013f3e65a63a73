/*
 * Hosts a FindGroupFragment in content_layout with an opaque status bar; the login-status and
 * onStart overrides only call super.
 */
package com.jalnelix.expcommunity.activity;

import android.os.Bundle;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.fragment.FindGroupFragment;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;

public class FindGroupActivity extends BaseActivity {

    @Override
     protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
    }

    @Override
     protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_find_group_test);
        showFindGroupFragment();
    }

    /**
     * Skips the transaction if the FragmentManager is already destroyed; replace keeps a single
     * fragment in the container, even after recreation.
     */
    private void showFindGroupFragment() {
        if (!getSupportFragmentManager().isDestroyed()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, new FindGroupFragment()).commitAllowingStateLoss();
        }
    }


    @Override
     protected void onStart() {
        super.onStart();

    }

    @Override
    protected boolean shouldUseTransparentStatusBar() {
        return false;
    }
}
