/*
 * Shows two toggles for a group's admin settings: notification of new topics and auditing of all
 * topics. Each toggle's starting state is read from preferences, defaulting to on. A tap sends the
 * new state to CommunityService.updateGroupInfo together with the group "id": 0 when the toggle is
 * checked and 1 when unchecked. The preference is written only after the server accepts. On error
 * the toggle is flipped back and the error description is shown in a toast.
 */
package com.jalnelix.expcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.utils.PrefUtils;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;

import java.util.HashMap;
import java.util.Map;

public class MemberSettingActivity extends BaseActivity{

    /**
     * Server value meaning "enabled"; the disabled value is this plus one. Both constants are 0,
     * so the two switches use the same encoding.
     */
    public static final int IS_TOPIC_AUDIT = 0;
    public static final int IS_TOPIC_PUSH = 0;

    private ToggleButton notifyToggle;
    private ToggleButton auditToggle;

    /**
     * Read from the "groupId" int extra, defaulting to 0, and sent as the "id" parameter of each
     * update.
     */
    private int groupId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_setting);
        notifyToggle = findViewById(R.id.new_topic_notify);
        auditToggle = findViewById(R.id.new_topic_audit);
        // Must run after both toggles are found, because it sets their checked state and attaches
        // their listeners.
        putSpmIntoIntent();
    }

    private void putSpmIntoIntent() {
        Intent intent = getIntent();
        groupId = intent.getIntExtra("groupId", 0);
        // An unset key defaults to true, so the toggle shows on until a change has been saved.
        if (PrefUtils.getBoolean(MemberSettingActivity.this, "group_topic_push", true)) {
            notifyToggle.setChecked(true);
        } else {
            notifyToggle.setChecked(false);
        }

        if (PrefUtils.getBoolean(MemberSettingActivity.this, "group_topic_audit", true)) {
            auditToggle.setChecked(true);
        } else {
            auditToggle.setChecked(false);
        }

        notifyToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the ToggleButton has already flipped, so isChecked is
                // the new state: checked sends 0 and unchecked sends 1.
                updatePushSwitch(notifyToggle.isChecked() ? IS_TOPIC_PUSH : IS_TOPIC_PUSH + 1);
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                if (notifyToggle.isChecked()) {
                    paramsMap.put("type", "on");
                } else {
                    paramsMap.put("type", "off");
                }
                // The analytics "type" records the new state, not the previous one.
                WDUT.commitClickEvent("group_detail_manage_notice", paramsMap);
            }
        });
        auditToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAuditSwitch(auditToggle.isChecked() ? IS_TOPIC_AUDIT : IS_TOPIC_AUDIT + 1);
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                if (auditToggle.isChecked()) {
                    paramsMap.put("type", "on");
                } else {
                    paramsMap.put("type", "off");
                }
                WDUT.commitClickEvent("group_detail_manage_review", paramsMap);
            }
        });
    }


    private void updatePushSwitch(final int value) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("id", groupId + "");
        paramMap.put("pushSwitchForAdmin", value + "");
        VapClient.getInstance().getService(CommunityService.class).updateGroupInfo(paramMap, new ActivityVapCallback<Object>(this) {
            @Override
            protected void onActivityResponse(Object response) {
                // value == IS_TOPIC_PUSH is true exactly for a checked request, so the saved flag
                // matches what the server accepted.
                PrefUtils.putBoolean(MemberSettingActivity.this, "group_topic_push", value == IS_TOPIC_PUSH);
            }

            @Override
            protected void onActivityError(Status status) {
                // On failure the checked state is flipped back; the stored preference is left as
                // it was.
                notifyToggle.setChecked(!notifyToggle.isChecked());
                // Uses the application context from ToastUtils2 rather than the activity, and
                // shows the server's description as it is.
                ToastUtils2.showToast(ToastUtils2.getAppContext(), status.getDescription(), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Same flow as updatePushSwitch, but sends "checkAllTopic" and stores the result under
     * "group_topic_audit".
     */
    private void updateAuditSwitch(final int value) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("id", groupId + "");
        paramMap.put("checkAllTopic", value + "");
        VapClient.getInstance().getService(CommunityService.class).updateGroupInfo(paramMap, new ActivityVapCallback<Object>(this) {
            @Override
            protected void onActivityResponse(Object response) {
                PrefUtils.putBoolean(MemberSettingActivity.this, "group_topic_audit", value == IS_TOPIC_AUDIT);
            }

            @Override
            protected void onActivityError(Status status) {
                // Reverts the flip the tap made, so the toggle again agrees with the unchanged
                // preference.
                auditToggle.setChecked(!auditToggle.isChecked());
                ToastUtils2.showToast(ToastUtils2.getAppContext(), status.getDescription(), Toast.LENGTH_SHORT);
            }
        });
    }
}
