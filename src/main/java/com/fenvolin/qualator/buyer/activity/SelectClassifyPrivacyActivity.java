/*
 * Shows the second step after a shop is filed under a recommended tag, letting the user set
 * whether the new group is hidden. The group id and tag name arrive as intent extras. The update
 * button sends the group name, a fixed type and the hide flag to updateCollectGroup, and closes
 * the screen on success. Tapping the empty area closes it without saving.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.compat.UrlBaseActivity;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.request.UpdateCollectGroupRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.Map;

public class SelectClassifyPrivacyActivity extends UrlBaseActivity implements IForbidPage {

    private View        emptyView;
    private TextView    titleView, updateButton;
    private AppCompatCheckBox  hideCheckBox;

    private String classifyId, tagName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opens with the platform slide-in-left animation and closes with none, as set in finish.
        overridePendingTransition(android.R.anim.slide_in_left, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_activity_select_classify_set_privacy);

        classifyId = getIntent().getStringExtra("classifyId");
        tagName = getIntent().getStringExtra("tagName");
        // Both extras are needed for the update request; finish only schedules the close, so the
        // view setup below still runs.
        if(TextUtils.isEmpty(classifyId) || TextUtils.isEmpty(tagName)){
            finish();
        }

        titleView = (TextView) findViewById(R.id.title_name);
        hideCheckBox = findViewById(R.id.check_box);
        emptyView = findViewById(R.id.empty_view);
        updateButton = (TextView) findViewById(R.id.update_btn);

        titleView.setText(tagName);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitClassifyUpdate();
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
     * Builds the request from the stored extras and the checkbox, records the hide choice as a
     * click event, then submits it. A checked box sends hide "1" and an unchecked box sends "0".
     * Type is always "0".
     */
    private void submitClassifyUpdate() {
        Map<String, String> otherMaps = new HashMap<String, String>();
        otherMaps.put("groupId", classifyId);
        UpdateCollectGroupRequest req = new UpdateCollectGroupRequest();
        req.groupId = classifyId;
        req.groupName = tagName;
        req.type = "0";
        if (hideCheckBox.isChecked()) {
            req.hide = "1";
        } else {
            req.hide = "0";
        }

        otherMaps.put("hideType", req.hide);
        WDUT.commitClickEvent("sugcate_hide",otherMaps);

        ClassifyService.getInstance().updateCollectGroup(req, new ThorCallback<SimpleResponse>() {

            @Override
            public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable SimpleResponse data) {
                // When the response is null or not successful, the screen stays open with no
                // message; only onFailure shows the error toast.
                if(data != null && data.success){
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "添加成功-可到“我的”中查看");
                    finish();
                }
            }

            @Override
            public void onFailure(@NonNull ThorException e) {
                ToastManager.appDefaultToast(getApplicationContext(), R.string.wdb_usually_system_fail);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

}
