/*
 * Lets the user switch between two gender options and saves the choice to the account. onCreate
 * shows the value passed in, and a tap on the other option calls saveGender. saveGender changes
 * the on-screen value and the shared login profile before the server answers, then sends the
 * update through WdLogin. The listener's callbacks only post message 0 or 1 to handler. On 0 the
 * handler returns the new value to the caller and closes; on 1 it restores the old value and shows
 * a toast. The finish and start overrides report navigation to ActivityStore.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;
import com.vidan.android.navtomain.ActivityStore;

/**
 * 修改性别
 */

public class UpdateGenderActivity extends DefaultActivity implements View.OnClickListener {
    private ImageView male;
    private ImageView female;
    private TextView genderman;
    private TextView genderwoman;
    /**
     * Current value, 1 or 2 as noted in onCreate; it changes before the server confirms and is
     * restored from previousGender on failure.
     */
    private int gender;
    private Handler handler;
    /**
     * Value asked for by the last tap; saveGender copies it into gender.
     */
    private int waitModifyGender = 0;
    /**
     * Value from before the pending request, which the handler's failure branch puts back.
     */
    private int previousGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_my_edit_sexy_activity);
        male = findViewById(R.id.male);
        female = findViewById(R.id.female);
        genderman = findViewById(R.id.genderman);
        genderwoman = findViewById(R.id.genderwoman);

        // 1 = male, 2 = female
        gender = getIntent().getIntExtra("sexy", 2);
        // A missing extra falls back to 2, so the female mark is shown first.
        setGenderView(gender);

        findViewById(R.id.male_pannel).setOnClickListener(this);
        findViewById(R.id.female_pannel).setOnClickListener(this);

        // Created in onCreate, this Handler runs its callback on the main thread, so the update
        // listener can post here instead of touching views itself. Message 0 returns the new value
        // under the same "sexy" key and closes; any other what undoes the early change and shows a
        // failure toast.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("sexy", gender);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    waitModifyGender = 0;
                    gender = previousGender;
                    setGenderView(gender);
                    ToastManager.appDefaultToast(UpdateGenderActivity.this, "修改性别失败，请稍后再试!");
                }
                return false;
            }
        });
    }

    /**
     * Marks the chosen option by showing its image and colouring its label red00 and the other
     * label gray23; any value other than 1 or 2 hides both images and leaves the label colours as
     * they were.
     */
    private void setGenderView(int sexy) {
        if (2 == sexy) {

            male.setVisibility(View.INVISIBLE);
            female.setVisibility(View.VISIBLE);

            genderwoman.setTextColor(getResources().getColor(R.color.wdb_my_red00));
            genderman.setTextColor(getResources().getColor(R.color.wdb_my_gray23));
        } else if (1 == sexy) {

            male.setVisibility(View.VISIBLE);
            female.setVisibility(View.INVISIBLE);

            genderman.setTextColor(getResources().getColor(R.color.wdb_my_red00));
            genderwoman.setTextColor(getResources().getColor(R.color.wdb_my_gray23));
        } else {
            male.setVisibility(View.INVISIBLE);
            female.setVisibility(View.INVISIBLE);
        }
    }

    private int getGender() {
        return gender;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.male_pannel) {
            // A tap on the option already selected sends no request.
            if (getGender() != 1) {
                waitModifyGender = 1;
                saveGender();
            }
        } else if (id == R.id.female_pannel && getGender() != 2) {
            waitModifyGender = 2;
            saveGender();
        }
    }

    private void saveGender() {
        // Saved before gender is overwritten so the failure path can roll back.
        previousGender = gender;
        gender = waitModifyGender;
        final AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(this);
        // The profile string before the change, kept so onUpdateFail can write it back into the
        // shared login response.
        final String previousProfileGender = userInfo != null && userInfo.loginResponse != null ? userInfo.loginResponse.info.gender : null;
        if (userInfo != null && userInfo.loginResponse != null) {
            userInfo.loginResponse.info.gender = gender + "";
            // Redraws from the profile string just written: for example, gender 1 becomes "1" and
            // parses back to 1, while an empty string would show neither option.
            setGenderView(TextUtils.isEmpty(userInfo.loginResponse.info.gender) ? 0 : Integer.parseInt(userInfo.loginResponse.info.gender));
        }

        if (userInfo != null) {
            final LoginResponse loginResponse = userInfo.loginResponse;

            if (loginResponse != null) {
                loginResponse.info.gender = String.valueOf(gender);
            }
            WdLogin.getInstance().updateUserGender(gender + "").doUpdate(new WdLogin.OnUpdateUserInfoListener() {
                @Override
                public void onUpdateFinish(boolean isSuccess) {
                    // The profile, which already holds the new value, is saved, and message 0 is
                    // posted for either value of isSuccess.
                    if (loginResponse != null) {
                        WdLogin.getInstance().saveUserInfo(loginResponse);
                    }
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onUpdateFail(ACException e) {
                    if (loginResponse != null) {
                        loginResponse.info.gender = previousProfileGender;
                    }
                    handler.sendEmptyMessage(1);
                }
            });
        }
    }

    @Override
    public void finish() {
        // Reports the closing activity to ActivityStore before the system finish.
        ActivityStore.detectAppTask(UpdateGenderActivity.this);
        super.finish();
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Each start override records the launch with ActivityStore; this one does it before the
        // super call, the two below after it.
        ActivityStore.recordStartNext(UpdateGenderActivity.this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(UpdateGenderActivity.this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(UpdateGenderActivity.this);
    }
}
