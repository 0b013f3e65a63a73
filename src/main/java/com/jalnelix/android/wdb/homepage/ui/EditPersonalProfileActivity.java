/*
 * Lets the user edit a personal bio of at most 100 characters and save it through WdLogin. The
 * starting text comes from the launching intent or, when that is empty, from the inherited mParams
 * map. A text watcher keeps the text within the limit, updates the counter and enables confirm
 * only for non-empty text. Confirm pushes the clipped text and closes the screen once the update
 * reports it finished, and the finish and start overrides report each transition to ActivityStore.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;

public class EditPersonalProfileActivity extends DefaultActivity implements View.OnClickListener {

    public static final int CODE_FROM_EDITPAGE = 2102;
    /**
     * Character limit applied by the watcher, the counter and clipToMaxLength.
     */
    private final int maxLength = 100;

    private TextView counterView;
    private EditText contentEditText;
    private String personalProfile;
    private View cancelBtn;
    private View confirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_homepage_edit_personal_profile);

        readProfileFromIntent(getIntent());
        initViews();
    }

    private void readProfileFromIntent(Intent intent) {
        personalProfile = intent.getStringExtra("personal_profile");

        // The intent extra takes priority; mParams is read only when the extra is null or empty
        // and mParams exists.
        if (mParams != null && TextUtils.isEmpty(personalProfile)) {
            personalProfile = mParams.get("personal_profile");
        }

    }

    private void initViews() {
        contentEditText = findViewById(R.id.edit_text);
        counterView = findViewById(R.id.counter);
        cancelBtn = findViewById(R.id.cancel_btn);
        confirmBtn = findViewById(R.id.right_btn);

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // With a starting text the cursor goes to its end and confirm is enabled; otherwise
        // confirm starts disabled.
        if (!TextUtils.isEmpty(personalProfile)) {
            contentEditText.setText(personalProfile);
            contentEditText.setFocusable(true);
            contentEditText.setSelection(personalProfile.length());
            updateCounter(personalProfile.length());
            confirmBtn.setEnabled(true);

        } else {
            confirmBtn.setEnabled(false);
        }

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The watcher removes itself while it rewrites the text, so the setText below does
                // not call it again, and adds itself back at the end.
                contentEditText.removeTextChangedListener(this);
                // E.g. pasting to 130 characters cuts the text to 100, moves the cursor to the end
                // and shows 100 in red.
                if (charSequence.length() > maxLength) {
                    contentEditText.setText(charSequence.toString().substring(0, maxLength));
                    contentEditText.setSelection(maxLength);
                    updateCounter(maxLength);
                } else {
                    updateCounter(charSequence.length());
                }

                // Enabling uses the length before any truncation, which is greater than zero in
                // the same cases.
                if (charSequence.length() > 0) {
                    confirmBtn.setEnabled(true);
                } else {
                    confirmBtn.setEnabled(false);
                }
                contentEditText.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_btn) {
            finish();
        } else if (id == R.id.right_btn) {
            submitProfile();
        }
    }

    private void updateCounter(int count) {
        // Below the limit the count is grey; at or above it the counter shows the limit in red.
        if (count < maxLength) {
            counterView.setText(count + "");
            counterView.setTextColor(Color.parseColor("#cbcdd3"));
        } else {
            counterView.setText(maxLength + "");
            counterView.setTextColor(AppUtil.getAppContext().getResources().getColor(R.color.wdb_homepage_red));
        }
    }

    private void submitProfile() {
        // Empty text shows a toast and sends nothing; otherwise the text is clipped again before
        // sending.
        if (TextUtils.isEmpty(contentEditText.getText())) {
            ToastManager.appDefaultToast(this, "个人简介不能为空！");
        } else {
            updateProfile(clipToMaxLength(contentEditText.getText().toString()));
        }
    }

    private void updateProfile(String profile) {
        // The bio is set first, then doUpdate sends it; the screen closes whenever the update
        // finishes, whatever the success flag, and a failure shows the error description.
        WdLogin.getInstance().updateUserBio(profile);
        WdLogin.getInstance().doUpdate(new WdLogin.OnUpdateUserInfoListener() {
            @Override
            public void onUpdateFinish(boolean success) {
                // 更新成功后进行返回
                finish();
            }

            @Override
            public void onUpdateFail(ACException e) {
                ToastManager.appDefaultToast(getApplicationContext(), e.getDescription());
            }
        });
    }

    private String clipToMaxLength(String str) {
        if (str.length() > maxLength) {
            return str.substring(0, maxLength);
        }
        return str;
    }

    @Override
    public void finish() {
        // ActivityStore is told before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle bundle) {
        super.startActivities(intents, bundle);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle bundle) {
        super.startActivityForResult(intent, requestCode, bundle);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle bundle) {
        // Unlike the other start overrides, the start is recorded before the super call, because
        // the super call's result is returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, bundle);
    }
}
