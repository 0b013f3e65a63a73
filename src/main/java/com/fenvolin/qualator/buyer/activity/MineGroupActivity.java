/*
 * Shows the user's group list as a MineGroupFragment in R.id.content_layout, with a back button
 * that finishes the activity and a title that opens the find-group screen.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.expcommunity.fragment.MineGroupFragment;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.expcommunity.navigation.GroupNavigator;

public class MineGroupActivity extends DefaultActivity {

    private TextView findGroupTitleView;

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_group);

        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineGroupActivity.this.finish();
            }
        });

        findGroupTitleView = findViewById(R.id.find_group_title);
        findGroupTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The find-group screen opens only when AuthorityManager.isLogin returns true;
                // otherwise the click does nothing further here.
                if(AuthorityManager.isLogin(MineGroupActivity.this)){
                    GroupNavigator.openFindGroup(MineGroupActivity.this);
                }
            }
        });

        showGroupList();
    }

    private void showGroupList() {
        // The transaction is skipped once the fragment manager is destroyed.
        // commitAllowingStateLoss still commits after state has been saved.
        if (!getSupportFragmentManager().isDestroyed()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, new MineGroupFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }
}
