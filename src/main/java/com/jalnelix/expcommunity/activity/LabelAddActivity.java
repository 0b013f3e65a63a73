/*
 * Lets the user create a label for a group or edit an existing one, then hands the label the
 * server saved back to the calling screen. The caller's extras choose the mode: a non-zero tagId
 * means edit, and zero means add. Two text watchers keep titleFilled and contentFilled current,
 * and the confirm text is enabled only when both trimmed inputs are non-empty. Tapping confirm
 * sends an add or update request. On success it sets a result holding the returned label and
 * finishes; on error it shows the server's description and stays open.
 */
package com.jalnelix.expcommunity.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.request.ReqAddLabel;
import com.jalnelix.expcommunity.vap.community.model.request.ReqUpdateLabel;
import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

public class LabelAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result codes passed to setResult. The update result also carries back the position extra
     * this screen was given.
     */
    public static final int RESPONSE_ADD = 1;
    public static final int RESPONSE_UPDATE = 2;

    private EditText titleInput;
    private EditText contentInput;
    private TextView backText;
    private TextView okText;
    private TextView countText;

    /**
     * Zero when the extra is absent, since Bundle.getLong defaults to 0; putSpmIntoIntent treats
     * zero as add mode.
     */
    private long tagId;
    private String groupId;
    private String name;
    private String description;
    private int position;
    /**
     * Track whether each input holds non-whitespace text; both must be true for the confirm text
     * to become clickable.
     */
    private boolean titleFilled;
    private boolean contentFilled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_add);
        initViews();
    }

    private void initViews() {
        titleInput = findViewById(R.id.edit_text_title);
        contentInput = findViewById(R.id.edit_text_content);
        backText = findViewById(R.id.back_text);
        okText = findViewById(R.id.ok_text);
        countText = findViewById(R.id.count_text);

        okText.setOnClickListener(this);
        backText.setOnClickListener(this);

        // Every extra is read without a null check, so the activity must be started with an extras
        // bundle. groupId is later parsed as a long.
        Bundle bundle = getIntent().getExtras();
        groupId = bundle.getString("groupId");
        tagId = bundle.getLong("tagId");
        name = bundle.getString("name");
        description = bundle.getString("description");
        position = bundle.getInt("position");

        // Must run after setOnClickListener above, because registering a click listener makes the
        // view clickable again. This call leaves confirm disabled until both fields are filled.
        updateConfirmState(false);

        // A non-empty name marks an existing label, so both fields are prefilled and confirm is
        // enabled at once. The counter shows 20 minus the trimmed description length: "Weekly
        // chat" (11 characters) shows 9.
        if(!TextUtils.isEmpty(name)) {
            titleInput.setText(name);
            contentInput.setText(description);
            countText.setText("" + (20 - description.trim().length()));
            titleFilled = true;
            contentFilled = true;
            updateConfirmState(true);
        }

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputed after every edit; a title made only of spaces counts as empty.
                titleFilled = !TextUtils.isEmpty(editable.toString().trim());
                if(titleFilled && contentFilled) {
                    updateConfirmState(true);
                }
                else {
                    updateConfirmState(false);
                }
            }
        });

        titleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returns true for Enter key events, which consumes them so the title field does
                // not act on Enter. Soft-keyboard actions arrive with a null event, return false
                // and get the default handling.
                return keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Here the counter uses the untrimmed length, so spaces count too; 20 typed
                // characters show 0.
                countText.setText("" + (20 - s.length()));
                contentFilled = !TextUtils.isEmpty(s.toString().trim());
                if(titleFilled && contentFilled) {
                    updateConfirmState(true);
                }
                else {
                    updateConfirmState(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Back only finishes without setting a result, so the caller receives the default
        // cancelled result.
        if(view.getId() == R.id.back_text) {
            finish();
        }
        else if (view.getId() == R.id.ok_text) {
            putSpmIntoIntent();
        }
    }

    /**
     * Changes both the colour and the clickability, so a disabled confirm ignores taps instead of
     * only looking grey.
     */
    private void updateConfirmState(boolean isEnable) {
        if(isEnable) {
            okText.setTextColor(Color.parseColor("#333333"));
            okText.setClickable(true);
        }
        else {
            okText.setTextColor(Color.parseColor("#CCCCCC"));
            okText.setClickable(false);
        }
    }

    /**
     * The click analytics event is committed before any check, so it is recorded even when the add
     * path returns early.
     */
    private void putSpmIntoIntent() {
        String title = titleInput.getText().toString();
        String content = contentInput.getText().toString();

        WDUT.commitClickEvent("group_create_done");

        // The update path sends title and content exactly as typed, untrimmed. groupId must be a
        // numeric string, because Long.parseLong throws NumberFormatException otherwise.
        if(tagId != 0) {
            ReqUpdateLabel reqUpdateLabel = new ReqUpdateLabel();
            reqUpdateLabel.tagId = tagId;
            reqUpdateLabel.groupId = Long.parseLong(groupId);
            reqUpdateLabel.name = title;
            reqUpdateLabel.description = content;

            VapClient.getInstance().getService(CommunityService.class).updateLabel(reqUpdateLabel, new VapCallback<LabelBean>() {
                @Override
                public void onError(Status status) {
                    ToastUtils2.show(LabelAddActivity.this, status.getDescription(), Toast.LENGTH_SHORT);
                }

                @Override
                public void onResponse(LabelBean labelBean) {
                    handleSuccess(labelBean);
                }

                public void handleSuccess(LabelBean bean) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("label", bean);
                    // The position extra from the caller is returned unchanged alongside the
                    // updated label.
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    setResult(RESPONSE_UPDATE, intent);
                    finish();
                }
            });
        }
        else {
            // Add path only: empty text makes it return silently and leaves the screen open.
            if(TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                return;
            }
            ReqAddLabel reqAddLabel = new ReqAddLabel();
            reqAddLabel.groupId = Long.parseLong(groupId);
            reqAddLabel.name = title;
            reqAddLabel.description = content;

            VapClient.getInstance().getService(CommunityService.class).addLabel(reqAddLabel, new VapCallback<LabelBean>() {
                @Override
                public void onError(Status status) {
                    ToastUtils2.show(LabelAddActivity.this, status.getDescription(), Toast.LENGTH_SHORT);
                }

                @Override
                public void onResponse(LabelBean labelBean) {
                    handleSuccess(labelBean);
                }

                public void handleSuccess(LabelBean bean) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("label", bean);
                    intent.putExtras(bundle);
                    // RESPONSE_ADD carries only the new label and no position.
                    setResult(RESPONSE_ADD, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Tells BaseActivity that this screen does not allow the slide-back gesture.
     */
    @Override
    public boolean supportSlideBack() {
        return false;
    }
}
