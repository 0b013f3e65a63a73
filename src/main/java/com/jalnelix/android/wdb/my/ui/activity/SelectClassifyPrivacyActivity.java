/*
 * Shows one collection group and lets the user choose whether it is hidden, then submits that
 * choice to the server. The group id and title come from the launching intent and are kept in
 * fields. The update button reads the checkbox, logs a click event and sends an
 * UpdateCollectGroupRequest through the Thor service; only a successful response closes the
 * screen. Tapping the empty area closes the screen without sending anything. finish and the
 * activity-start overrides report to ActivityStore so it can follow this activity's task.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.fenvolin.qualator.buyer.request.UpdateCollectGroupRequest;
import com.vidan.android.navtomain.ActivityStore;

import java.util.HashMap;
import java.util.Map;

public class SelectClassifyPrivacyActivity extends DefaultActivity implements IForbidPage {
    private TextView titleView, updateButton;
    private AppCompatCheckBox checkBox;
    private View emptyView;
    private String classifyId;
    private String tagName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enter animation slides in from the left and no exit animation is set; this is applied
        // before the activity is created.
        overridePendingTransition(android.R.anim.slide_in_left, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_my_activity_select_classify_set_privacy);
        classifyId = getIntent().getStringExtra("classifyId");
        tagName = getIntent().getStringExtra("tagName");
        // finish() only marks the activity as finishing, so the rest of onCreate still runs and
        // binds the views and title with whatever extras were given.
        if (TextUtils.isEmpty(classifyId) || TextUtils.isEmpty(tagName)) {
            finish();
        }
        titleView = findViewById(R.id.title_name);
        checkBox = findViewById(R.id.check_box);
        emptyView = findViewById(R.id.empty_view);
        updateButton = findViewById(R.id.update_btn);
        titleView.setText(tagName);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCollectGroup();
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the request from the intent values and the checkbox, reports the choice to analytics,
     * then sends the request asynchronously; the screen stays open until a successful reply
     * arrives.
     */
    private void updateCollectGroup() {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", classifyId);
        UpdateCollectGroupRequest request = new UpdateCollectGroupRequest();
        request.groupId = this.classifyId;
        request.groupName = this.tagName;
        // Type is always sent as "0" from this screen.
        request.type = "0";
        // Checked maps to hide "1" and unchecked to "0"; the same string is logged as hideType, so
        // the analytics value always matches the request.
        if (checkBox.isChecked()) {
            request.hide = "1";
        } else {
            request.hide = "0";
        }
        params.put("hideType", request.hide);
        WDUT.commitClickEvent("sugcate_hide", params);
        ThorManager.getInstance().getService(AresService.class).updateCollectGroup(request, new ThorCallback<SimpleResponse>() {
            @Override
            public void onFailure(ThorException e) {
                // Prefers the server's description; a null exception or an empty description falls
                // back to the configured generic request-error hint.
                if (e != null && !TextUtils.isEmpty(e.getDescription())) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
                } else {
                    ToastManager.appDefaultToast(getApplicationContext(), EmptyViewConfig.getConfig().requestErrorHint);
                }
            }

            @Override
            public void onSuccess(ThorStatus thorStatus, SimpleResponse response) {
                // A null response or success == false shows nothing and leaves the screen open so
                // the user can try again.
                if (response != null && response.success) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "添加成功-可到“我的”中查看");
                    SelectClassifyPrivacyActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void finish() {
        // Passing 0, 0 turns off the exit transition; ActivityStore is told after the activity is
        // marked finishing.
        super.finish();
        overridePendingTransition(0, 0);
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each start override records that this activity launched another one, after the launch
        // call returns.
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(
            Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode,
            Bundle options) {
        // Here the start is recorded before the super call, because the call returns a result that
        // must be passed back.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
