/*
 * Lets the user type a medal name for a group and submit it. The group id comes from the launching
 * intent's "groupId" long extra. A text watcher keeps the OK label enabled only while the trimmed
 * input is non-empty. Tapping OK sends a ReqAddMedal through CommunityService.addMedal. On success
 * the returned groupMedalDO goes back to the caller under "medalBean" with result code
 * RESPONSE_MEDAL_ADD and the screen closes; on error a toast shows the server's description or a
 * fixed fallback message.
 */
package com.jalnelix.expcommunity.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.compat.BaseActivity;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.request.ReqAddMedal;
import com.jalnelix.expcommunity.vap.community.model.response.ResponseAddMedal;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

import java.util.HashMap;
import java.util.Map;

public class MedalAddActivity extends BaseActivity implements View.OnClickListener {

    private TextView backTextView;
    private TextView okTextView;
    private EditText contentEditText;

    /**
     * Set by the text watcher to whether the trimmed input is non-empty, mirroring the OK label's
     * enabled state.
     */
    private boolean hasText;

    /**
     * Custom result code set only on a successful add; pressing back finishes without setting a
     * result, so the caller then gets the default canceled code.
     */
    public static final int RESPONSE_MEDAL_ADD = 18;

    private long groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_add);

        // The intent must carry extras, since getExtras() is used directly; getLong returns 0 when
        // the "groupId" key is absent.
        groupId = getIntent().getExtras().getLong("groupId");

        backTextView = findViewById(R.id.back_text);
        okTextView = findViewById(R.id.ok_text);
        contentEditText = findViewById(R.id.edit_text_content);

        backTextView.setOnClickListener(this);
        okTextView.setOnClickListener(this);

        // Starts disabled because the field begins empty and the watcher only runs after the first
        // edit.
        updateOkButton(false);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty: "  " trims to "" and disables OK.
                hasText = !TextUtils.isEmpty(s.toString().trim());
                if (hasText) {
                    updateOkButton(true);
                } else {
                    updateOkButton(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> properties = new HashMap<>();
        properties.put("groupId", "" + groupId);
        // Runs on every resume so the analytics page properties carry the group id, turned into a
        // string by concatenation.
        WDUT.updatePageProperties(properties);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_text) {
            finish();
        } else if (view.getId() == R.id.ok_text) {
            submitMedal();
        }
    }


    /**
     * Only reachable while OK is clickable, that is, while the trimmed text is non-empty. The
     * click event is logged before the request, whatever its outcome, and the trimmed name is what
     * gets sent.
     */
    private void submitMedal() {
        WDUT.commitClickEvent("group_medal_create_done");
        String medal = contentEditText.getText().toString().trim();
        ReqAddMedal reqAddMedal = new ReqAddMedal();
        reqAddMedal.groupId = groupId;
        reqAddMedal.name = medal;
        VapCallback vapCallback = new VapCallback<ResponseAddMedal>() {

            @Override
            public void onResponse(ResponseAddMedal response) {
                handleResponse(response);
            }

            public void handleResponse(ResponseAddMedal response) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The created medal object is returned as a Serializable under "medalBean".
                bundle.putSerializable("medalBean", response.groupMedalDO);
                intent.putExtras(bundle);
                setResult(RESPONSE_MEDAL_ADD, intent);
                finish();
            }

            @Override
            public void onError(Status status) {
                if (TextUtils.isEmpty(status.getDescription())) {
                    ToastUtils2.showToast(MedalAddActivity.this, "创建失败，请稍后重试", Toast.LENGTH_SHORT);
                } else {
                    ToastUtils2.showToast(MedalAddActivity.this, status.getDescription(), Toast.LENGTH_SHORT);
                }
            }
        };
        VapClient.getInstance().getService(CommunityService.class).addMedal(reqAddMedal, vapCallback);
    }

    /**
     * Sets both the color and the clickability, so a disabled OK ignores taps instead of only
     * looking dim.
     */
    private void updateOkButton(boolean can) {
        if (can) {
            okTextView.setTextColor(Color.parseColor("#333333"));
            okTextView.setClickable(true);
        } else {
            okTextView.setTextColor(Color.parseColor("#CCCCCC"));
            okTextView.setClickable(false);
        }
    }

}
