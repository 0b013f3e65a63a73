/*
 * Lets the user rename their account nickname and save it through WdLogin. The "nickname" intent
 * extra pre-fills the editor, cut to the weighted length limit, and a TextWatcher keeps the
 * nickname field equal to the editor text. On save, blank input and one fixed literal are refused.
 * Otherwise the trimmed, newline-free text is sent. On success the cached login info gets the new
 * name, ACTION_UPDATE_USER_INFO is posted through WDMessager, and the activity finishes with
 * RESULT_OK.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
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

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.LimitInputFilter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditNicknameActivity extends DefaultActivity implements View.OnClickListener {

    /**
     * Shared by the input filter and the pre-fill loop, where Chinese characters weigh two.
     */
    private static final int MAX_LENGTH = 32;
    private EditText nicknameEditor;
    private View clearButton;

    /**
     * Null when no extra was passed and nothing has been typed yet, which is why onClick checks
     * for null before calling trim.
     */
    private String nickname;

    /**
     * The message posted after a successful rename, so listeners registered with WDMessager can
     * refresh the user info.
     */
    public final static String ACTION_UPDATE_USER_INFO = "update_user_info";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_add_tag_name_new);

        nicknameEditor = (EditText)findViewById(R.id.editor_nickname);
        clearButton = findViewById(R.id.clearbut);
        findViewById(R.id.save).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        nicknameEditor.setFilters(new InputFilter[] { new LimitInputFilter(MAX_LENGTH) });
        nicknameEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nickname = s == null ? "" : s.toString();
                clearButton.setVisibility(nickname.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        nickname = getIntent().getStringExtra("nickname");
        if (!TextUtils.isEmpty(nickname)) {
            if(nickname.length() > MAX_LENGTH){
                nickname = nickname.substring(0, MAX_LENGTH);
            }
            // Chinese characters count twice towards the limit
            while (nickname.length() + LimitInputFilter.getChineseCount(nickname) > MAX_LENGTH) {
                nickname = nickname.substring(0, nickname.length() - 1);
            }
            nicknameEditor.setText(nickname);
            nicknameEditor.setSelection(nickname.length());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Waits 500 ms after each resume, then focuses the editor and opens the soft keyboard.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nicknameEditor.setFocusableInTouchMode(true);
                nicknameEditor.requestFocus();
                InputMethodManager imm =
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nicknameEditor, 0);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save:
                // Text that is null or only whitespace is refused here, and no request is sent.
                if(nickname == null || TextUtils.isEmpty(nickname.trim())){
                    ToastManager.appDefaultToast(this,"输入错误，请重新输入");
                    break;
                }
                // The comparison is made after trimming, so the literal with spaces around it is
                // refused as well.
                if("未命名".equals(nickname.trim())){
                    ToastManager.appDefaultToast(this,"输入错误，请重新输入");
                    break;
                }

                // The server gets the trimmed text with "\n" removed; nickname itself is left as
                // typed.
                WdLogin.getInstance().updateUserName(removeNewlines(nickname.trim())).doUpdate(new WdLogin.OnUpdateUserInfoListener() {
                    @Override
                    public void onUpdateFinish(boolean isSuccess) {

                        Log.e("EditNickname","isSuccess:"+isSuccess);

                        // This runs only on success, and stores the string that was sent.
                        AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(EditNicknameActivity.this);
                        // Updates the cached login response in place, and only when the update
                        // succeeded and a cached response exists.
                        if(isSuccess&&userInfo!=null&&userInfo.loginResponse!=null){
                            LoginResponse result = userInfo.loginResponse;
                            result.info.nickName = removeNewlines(nickname.trim());
                        }

                        // On a false result nothing is shown and the screen stays open for another
                        // try.
                        if (isSuccess) {
                            Intent intent = new Intent();
                            // The result extra carries nickname as typed, without the trimming and
                            // newline removal applied to the value sent and cached.
                            intent.putExtra("nickname", nickname);
                            setResult(Activity.RESULT_OK, intent);
                            WDMessager.getInstance().post(ACTION_UPDATE_USER_INFO);
                            finish();
                        }
                    }

                    @Override
                    public void onUpdateFail(ACException e) {
                        Log.e("EditNickname","s,"+e.toString());
                        // Code 30007 marks the name as under examination and closes the screen;
                        // the description toast below still shows if the error has one.
                        if (e.getCode() == 30007) {
                            AuthorityManager.markUserNameIsExamination();
                            EditNicknameActivity.this.finish();
                        }
                        //更新用户信息失败的UI处理
                        if(!TextUtils.isEmpty(e.getDescription())){
                            ToastManager.appDefaultToast(EditNicknameActivity.this, e.getDescription());
                        }
                    }
                });
                break;
            case R.id.clearbut:
                nicknameEditor.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Deletes only "\n" characters, so "a\nb" becomes "ab"; null becomes "".
     */
    private static String removeNewlines(String str){
        if (str != null) {
            Pattern p = Pattern.compile("\n");
            Matcher m = p.matcher(str);
            return m.replaceAll("");
        } else {
            return "";
        }
    }
}
