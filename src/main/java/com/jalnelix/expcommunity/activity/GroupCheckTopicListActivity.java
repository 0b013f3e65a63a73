/*
 * Hosts the topic-review fragment for one group: it takes groupId from the params inherited from
 * BaseActivity and passes it to a GroupCheckTopicFragment as a "groupId" argument. The back view
 * finishes the activity, and the status bar stays opaque.
 */
package com.jalnelix.expcommunity.activity;

import android.os.Bundle;
import android.view.View;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.fragment.GroupCheckTopicFragment;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;

/**
 * 该界面为审核话题 界面
 */
public class GroupCheckTopicListActivity extends BaseActivity {

    private String groupId;

    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_check_topic);
        // params comes from BaseActivity; when it is null, or has no "groupId" entry, a null
        // groupId is passed on to the fragment.
        if(params != null) {
            groupId = params.get("groupId");
        }
        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        putSpmIntoIntent();
    }

    /**
     * Despite its name, this builds and shows the fragment, so it must run after groupId has been
     * read in onCreate.
     */
    private void putSpmIntoIntent() {
        if (!getSupportFragmentManager().isDestroyed()) {
            GroupCheckTopicFragment fragment = new GroupCheckTopicFragment();
            //构造bundle
            Bundle bundle = new Bundle();
            bundle.putString("groupId", groupId);
            fragment.setArguments(bundle);
            // replace keeps a single fragment in content_layout, and commitAllowingStateLoss lets
            // the commit go through after state has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commitAllowingStateLoss();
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
