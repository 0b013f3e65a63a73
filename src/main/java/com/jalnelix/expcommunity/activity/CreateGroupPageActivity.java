/*
 * Three-step group-creation flow in a single container: the mention step, the group-info step, and
 * a finish screen. The first two fragments are added once, with the info fragment hidden, and
 * switchStep swaps which of them is visible. atFirstPage records the state, so back from the title
 * bar or the system either finishes the activity or returns to step 1. The mention fragment's
 * callback advances to step 2. The info fragment's callback stores the created group bean and
 * advances to step 3, which removes both fragments and adds the finish fragment with the bean as
 * "data". On recreation, the fragments are found by tag and their listeners are attached again.
 */
package com.jalnelix.expcommunity.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.View;

import com.jalnelix.android.lib.ut.UTRefreshListener;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.fragment.CreateGroupFinishFragment;
import com.jalnelix.expcommunity.fragment.CreateGroupInfoFragment;
import com.jalnelix.expcommunity.fragment.CreateGroupMentionFragment;
import com.jalnelix.expcommunity.vap.community.model.response.CreateGroupBean;

public class CreateGroupPageActivity extends BaseActivity implements UTRefreshListener,
        CreateGroupInfoFragment.CreateFinishListener, CreateGroupMentionFragment.OnCreateGroupListener {

    private CommonTitlebar titlebar;
    private CreateGroupMentionFragment mentionFragment;
    private CreateGroupInfoFragment infoFragment;
    private CreateGroupFinishFragment finishFragment;


    /**
     * True on step 1 and on the finish screen, so back finishes the activity from either; false
     * only on step 2.
     */
    private boolean atFirstPage = true;

    private static final String TAG_MENTION = "create_group_mention";
    private static final String TAG_INFO = "create_group_info";
    private static final String KEY_AT_FIRST_PAGE = "at_first_page";


    private CreateGroupBean groupBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_page);
        // Fragments are created only on a fresh start; after recreation the FragmentManager
        // restores them, so they are looked up by tag instead of being added twice.
        if (savedInstanceState == null) {
            putSpmIntoIntent();
        } else {
            atFirstPage = savedInstanceState.getBoolean(KEY_AT_FIRST_PAGE, true);
            FragmentManager fragmentManager = getSupportFragmentManager();
            mentionFragment = (CreateGroupMentionFragment) fragmentManager.findFragmentByTag(TAG_MENTION);
            infoFragment = (CreateGroupInfoFragment) fragmentManager.findFragmentByTag(TAG_INFO);
            // The listeners are set with plain setters on the fragment instances, so restored
            // instances need them attached again.
            if (mentionFragment != null) {
                mentionFragment.setCreateGroupListener(this);
            }
            if (infoFragment != null) {
                infoFragment.setCreateFinishListener(this);
            }
        }
        titlebar = findViewById(R.id.titlebar);
        titlebar.setOnBackClickListener(new CommonTitlebar.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                if (atFirstPage) {
                    finish();
                } else {
                    switchStep(1);
                }
            }
        });
    }

    /**
     * Despite its name, this creates and adds both step fragments: the info fragment is added
     * first and hidden, and the mention fragment is added on top of it as the visible first step.
     */
    private void putSpmIntoIntent() {
        mentionFragment = new CreateGroupMentionFragment();
        infoFragment = new CreateGroupInfoFragment();

        mentionFragment.setCreateGroupListener(this);
        infoFragment.setCreateFinishListener(this);

        getSupportFragmentManager().beginTransaction().add(R.id.content_layout, infoFragment, TAG_INFO).hide(infoFragment)
                .add(R.id.content_layout, mentionFragment, TAG_MENTION).commit();
    }

    private void switchStep(int step) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        switch (step) {
            case 1:
                //从第二步创建group信息界面切回第一步提及界面
                fragmentManager.beginTransaction().show(mentionFragment).hide(infoFragment).commit();
                atFirstPage = true;
                break;
            case 2:
                //从第一步切换到第二步创建group信息界面
                fragmentManager.beginTransaction().show(infoFragment).hide(mentionFragment).commit();
                atFirstPage = false;
                break;
            case 3:
                //切换到第三步创建完成界面
                finishFragment = new CreateGroupFinishFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", groupBean);
                finishFragment.setArguments(bundle);

                fragmentManager.beginTransaction().remove(mentionFragment).remove(infoFragment)
                          .add(R.id.content_layout,finishFragment).commit();
                // Reset to true so back finishes the activity rather than trying to show step 1,
                // whose fragments were just removed.
                atFirstPage = true;

                break;
        }
    }

    @Override
    public void onCreateGroup() {
        switchStep(2);
    }

    @Override
    public void onCreateFinish(CreateGroupBean groupBean) {
        this.groupBean = groupBean;
        switchStep(3);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisted so that a recreated activity handles back correctly for the step that was
        // showing.
        outState.putBoolean(KEY_AT_FIRST_PAGE, atFirstPage);
    }

    @Override
    public void onBackPressed() {

        if (atFirstPage) {
            finish();
        } else {
            switchStep(1);
        }
    }
}
