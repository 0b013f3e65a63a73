/*
 * Hosts IMMessageFragment as the whole content of a group message list screen. onCreate inflates
 * the layout and puts a new fragment into its content container.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.fragment.IMMessageFragment;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.qualator.android.lib.navcpt.NavAuth;

@NavAuth()
public class IMGroupMessageListActivity extends DefaultActivity {

    private IMMessageFragment messageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_group_message_detail);
        messageFragment = new IMMessageFragment();
        replaceFragment(messageFragment);
    }

    private void replaceFragment(Fragment fragment) {
        // Once the fragment manager is destroyed, no transaction may be started, so the swap is
        // skipped.
        if (getSupportFragmentManager().isDestroyed()) {
            return;
        }
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the price that this replacement can be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.im_group_message_tab_content, fragment).commitAllowingStateLoss();
    }

}
