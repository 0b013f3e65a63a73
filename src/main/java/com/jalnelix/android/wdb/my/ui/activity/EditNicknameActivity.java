/*
 * Lets the user edit a nickname and submit it to the account service. onCreate installs a length
 * filter and a watcher that mirrors the editor text into the nickname field, then seeds the editor
 * from the "nickname" intent extra. onResume later focuses the editor and raises the keyboard. On
 * save, the trimmed text with newlines stripped goes to WdLogin; on success the cached login
 * response is updated, the result is returned with RESULT_OK, an update event is posted and the
 * screen finishes. The finish and start overrides report to ActivityStore.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.util.ByteLengthInputFilter;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;
import com.vidan.android.navtomain.ActivityStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改用户名称界面
 */
public class EditNicknameActivity extends DefaultActivity implements View.OnClickListener {
    /**
     * Posted through WDMessager after a successful update.
     */
    public static final String EVENT_UPDATE_USER_INFO = "update_user_info";
    /**
     * Used both for the input filter and for trimming the incoming extra; the trim loop counts
     * each character once, plus whatever countDoubleByteChars returns.
     */
    private static final int MAX_NICKNAME_LENGTH = 32;
    private EditText nicknameEditText;
    private View clearButton;
    /**
     * Current editor text, kept in sync by afterTextChanged; it is null until the extra is read or
     * the text first changes, which is why save checks for null.
     */
    private String nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_my_add_tag_name_new);
        nicknameEditText = findViewById(R.id.editor_nickname);
        clearButton = findViewById(R.id.clearbut);
        findViewById(R.id.save).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // The filter is set before the setText call further down, so the preset text is also
        // subject to it.
        nicknameEditText.setFilters(new InputFilter[]{new ByteLengthInputFilter(MAX_NICKNAME_LENGTH)});
        nicknameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText calls in onCreate and on clear, so the
                // field and the clear button's visibility follow the editor.
                nickname = s == null ? "" : s.toString();
                clearButton.setVisibility(nickname.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // The extra may be absent; then nickname stays null or empty and the editor is left as
        // laid out.
        nickname = getIntent().getStringExtra("nickname");
        if (!TextUtils.isEmpty(nickname)) {
            // Cutting to 32 characters first means the loop below only drops the last few
            // characters rather than walking a long string one at a time.
            if (nickname.length() > MAX_NICKNAME_LENGTH) {
                nickname = nickname.substring(0, MAX_NICKNAME_LENGTH);
            }
            // Drops one trailing character at a time until the length plus countDoubleByteChars
            // fits in 32. For example, 32 characters with a count of 2 total 34; if the dropped
            // characters are not counted, two passes leave 30.
            while (nickname.length() + ByteLengthInputFilter.countDoubleByteChars(nickname) > MAX_NICKNAME_LENGTH) {
                nickname = nickname.substring(0, nickname.length() - 1);
            }
            nicknameEditText.setText(nickname);
            // Puts the cursor at the end of the preset text.
            nicknameEditText.setSelection(nickname.length());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume posts a fresh runnable on the main thread's Handler; after 500 ms the editor
        // is made focusable in touch mode, focused, and the soft keyboard is requested for it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nicknameEditText.setFocusableInTouchMode(true);
                nicknameEditText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nicknameEditText, 0);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save) {
            // Blank input, or input that trims to exactly "未命名", is rejected with the same toast.
            if (nickname == null || TextUtils.isEmpty(nickname.trim())) {
                ToastManager.appDefaultToast(this, "输入错误，请重新输入");
            } else if ("未命名".equals(nickname.trim())) {
                ToastManager.appDefaultToast(this, "输入错误，请重新输入");
            } else {
                // The value sent is the trimmed text with \n removed; the same expression is
                // recomputed when the cache is updated, so both match.
                WdLogin.getInstance().updateUserName(removeNewlines(nickname.trim()))
                        .doUpdate(new WdLogin.OnUpdateUserInfoListener() {
                            @Override
                            public void onUpdateFinish(boolean isSuccess) {
                                Log.e("EditNickname", "isSuccess:" + isSuccess);
                                // Fetched for both outcomes, but only read when isSuccess is true.
                                AuthorityManager.FenvolinUserInfo userInfo =
                                        AuthorityManager.getFenvolinUserInfo(EditNicknameActivity.this);
                                // The cached login info is overwritten only on success, with the
                                // value that was sent to the server.
                                if (isSuccess && userInfo != null && userInfo.loginResponse != null) {
                                    LoginResponse loginResponse = userInfo.loginResponse;
                                    loginResponse.info.nickName = removeNewlines(nickname.trim());
                                }
                                // When this callback reports failure, nothing is shown and the
                                // screen stays open.
                                if (isSuccess) {
                                    Intent intent = new Intent();
                                    intent.putExtra("nickname", nickname);
                                    setResult(RESULT_OK, intent);
                                    // 消息通知刷新
                                    WDMessager.getInstance().post(EVENT_UPDATE_USER_INFO);
                                    finish();
                                }
                            }

                            @Override
                            public void onUpdateFail(ACException s) {
                                Log.e("EditNickname", "s,"+s.toString());
                                // Code 30007 marks the user name through AuthorityManager and
                                // closes the screen; the description toast below still runs for it
                                // and for every other code.
                                if (s.getCode() == 30007) {
                                    AuthorityManager.markUserNameIsExamination();
                                    finish();
                                }
                                if (!TextUtils.isEmpty(s.getDescription())) {
                                    ToastManager.appDefaultToast(EditNicknameActivity.this, s.getDescription());
                                }
                            }
                        });
            }
        } else if (id == R.id.clearbut) {
            // Clearing goes through setText, so afterTextChanged resets nickname to an empty
            // string and hides the clear button.
            nicknameEditText.setText("");
        }
    }

    /**
     * Removes every \n but leaves \r and other whitespace, so "a\nb" becomes "ab"; null gives an
     * empty string. The pattern is compiled on each call.
     */
    private static String removeNewlines(String src) {
        if (src != null) {
            Pattern p = Pattern.compile("\n");
            Matcher m = p.matcher(src);
            return m.replaceAll("");
        }
        return "";
    }

    @Override
    public void finish() {
        // ActivityStore is told before the framework finishes the activity.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    /**
     * In the framework's Activity, startActivity calls this overload with request code -1, so
     * ordinary launches are recorded here too, after the launch is handed over.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    /**
     * Unlike the other launch overrides, this records before delegating, so the call is recorded
     * even if the framework returns false and nothing starts.
     */
    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
