package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.fragment.ContactsFragment;
import com.jalnelix.android.lib.ut.UTRefreshListener;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.qualator.android.lib.navcpt.NavAuth;

/**
 * Shows recent contacts by hosting a ContactsFragment. The fragment is added only on first
 * creation, because after recreation the fragment manager restores the existing one and adding
 * again would duplicate it.
 */
@NavAuth
public class RecentContactActivity extends DefaultActivity implements UTRefreshListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_activity_recent_contact);

        if (savedInstanceState == null) {
            ContactsFragment fragment = ContactsFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
        }
    }

}
