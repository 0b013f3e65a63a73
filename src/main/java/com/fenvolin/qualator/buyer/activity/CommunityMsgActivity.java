/*
 * Displays a ContactsFragment in the content container, with a back button that closes the screen.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.im.ui.fragment.ContactsFragment;


public class CommunityMsgActivity extends DefaultActivity implements IForbidPage {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_msg);

        ContactsFragment contactsFragment = new ContactsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, contactsFragment);
        // On recreation the fragment manager restores the earlier ContactsFragment, so the new one
        // is committed only on a first launch and the transaction is otherwise dropped, which
        // keeps two copies from stacking. commitAllowingStateLoss commits without throwing if
        // state was already saved.
        if (savedInstanceState == null)
            transaction.commitAllowingStateLoss();
        findViewById(R.id.wdb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
