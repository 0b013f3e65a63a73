/*
 * Lets the user edit a note (remark) and save it to the server, returning the saved text to the
 * caller. onCreate pre-fills the editor from the "markName" intent extra, cut to fit the length
 * limit, and shows the "ori_nickname" extra as the original name. A TextWatcher keeps markName
 * equal to the editor text. Tapping save calls updateNote2, which sends an UpdateNoteRequest
 * through ClassifyService. The callback posts message 0 (success) or 1 (failure) to resultHandler,
 * which either finishes with RESULT_OK and a "markName" extra or shows a failure toast and keeps
 * the screen open.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.BoolResult;
import com.fenvolin.qualator.buyer.request.UpdateNoteRequest;
import com.fenvolin.qualator.buyer.util.LimitInputFilter;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditMarkNameActivity extends DefaultActivity implements View.OnClickListener {

    /**
     * Passed to LimitInputFilter and also used by the pre-fill loop in onCreate, so typed and
     * pre-filled text obey the same weighted limit.
     */
    private static final int MAX_LENGTH = 32;
    private EditText noteEditor;
    private View clearButton;

    private CommonTitlebar titlebar;
    /**
     * Holds the current note text; the TextWatcher overwrites it on every edit, and onClick and
     * updateNote2 replace it with the fallback or the cleaned text before it is sent and returned.
     */
    private String markName;

    private String originalNickName;
    private LoadingInfoView loadingInfoView;
    private TextView originalNickNameView;
    /**
     * Message what 0 means the server accepted the note, and any other value shows the failure
     * toast.
     */
    private Handler resultHandler;
    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_edit_mark_name);

        titlebar = findView(R.id.titlebar);
        noteEditor = (EditText)findViewById(R.id.editor_nickname);
        clearButton = findViewById(R.id.clearbut);
        originalNickNameView = (TextView)findViewById(R.id.ori_nick_name);
        loadingInfoView = findView(R.id.loadinginfoview);
        saveButton = findView(R.id.save);
        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // The filter limits typed input; the intent extra is cut separately below, because the
        // pre-fill runs its own loop before setText.
        noteEditor.setFilters(new InputFilter[] { new LimitInputFilter(MAX_LENGTH) });

        noteEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText calls in onCreate and the clear
                // button, so markName never lags behind the editor.
                markName = s == null ? "" : s.toString();
                clearButton.setVisibility(markName.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        markName = getIntent().getStringExtra("markName");
        originalNickName = getIntent().getStringExtra("ori_nickname");
        originalNickNameView.setText(String.format("原昵称:%s", TextUtils.isEmpty(originalNickName) ? "" : originalNickName));
        if (!TextUtils.isEmpty(markName)) {
            // A cheap first cut to MAX_LENGTH characters; the loop below then applies the double
            // weight.
            if(markName.length() > MAX_LENGTH){
                markName = markName.substring(0, MAX_LENGTH);
            }
            // Chinese characters count twice towards the limit
            while (markName.length() + LimitInputFilter.getChineseCount(markName) > MAX_LENGTH) {
                markName = markName.substring(0, markName.length() - 1);
            }
            // setText fires the watcher, which reassigns markName from the editor content and
            // shows the clear button.
            noteEditor.setText(markName);
            noteEditor.setSelection(markName.length());
        } else {
            // Replaces a missing extra with "" so later code that reads markName's length or calls
            // trim has a string to work on.
            markName = "";
        }
        titlebar.setTitle("备注");
        // The Handler is created in onCreate, so it runs on the main thread, where finish and
        // toasts are allowed.
        resultHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("markName", markName);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else{
                    ToastManager.appDefaultToast(EditMarkNameActivity.this, "保存备注失败，服务端数据未更新，请稍后再试!");
                }
                // Returning false lets Handler call its own handleMessage as well, which does
                // nothing by default.
                return false;
            }
        });
        // Stays hidden until updateNote2 shows it for the request.
        loadingInfoView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs 500 ms after every resume, so coming back to this screen also focuses the editor
        // and opens the keyboard again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                noteEditor.setFocusableInTouchMode(true);
                noteEditor.requestFocus();
                InputMethodManager imm =
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(noteEditor, 0);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Whitespace-only text counts as empty. In that case the original nickname is
                // saved in its place, and only when that is also empty is the save refused with a
                // toast.
                if (TextUtils.isEmpty(markName) || TextUtils.isEmpty(markName.trim())) {
                    if(TextUtils.isEmpty(originalNickName)){
                        ToastManager.appDefaultToast(this, "输入错误，请重新输入");
                        return;
                    }else{
                        markName = originalNickName;
                    }
                }
                // Nothing is sent on the refused path above, because it returns before reaching
                // this call.
                updateNote2();
                break;
            case R.id.clearbut:
                noteEditor.setText("");
                break;
            default:
                break;
        }

    }

    /**
     * Disables save for as long as the request is in flight, so repeated taps cannot send
     * duplicate requests; each callback path enables it again.
     */
    private void updateNote2() {

        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showLoading();
        saveButton.setClickable(false);

        UpdateNoteRequest params = new UpdateNoteRequest();
        params.setUserId(getUserId());
        // The server gets the trimmed text with newlines removed, and markName, which goes back
        // to the caller, takes the same text.
        markName = removeNewlines(markName.trim());
        params.setNote(markName);
        ClassifyService.getInstance().updateNote(params, new ThorLifecycleCallback<BoolResult>(EditMarkNameActivity.this) {

            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable BoolResult data) {
                handleResult(status, data);
            }

            // Success needs a non-null body whose result flag is true; a null body or a false flag
            // is treated like a failure and keeps the screen open.
            public void handleResult(@NonNull ThorStatus status, @Nullable BoolResult data) {
                loadingInfoView.setVisibility(View.GONE);
                saveButton.setClickable(true);
                if(data != null && data.result){
                    resultHandler.sendEmptyMessage(0);
                }else {
                    resultHandler.sendEmptyMessage(1);
                }

            }

            // Network or protocol failures show the server's description when there is one,
            // otherwise the same fallback text that resultHandler uses.
            @Override
            public void onFailureWithLifecycle(@NonNull ThorException exception) {
                loadingInfoView.setVisibility(View.GONE);
                saveButton.setClickable(true);
                if (TextUtils.isEmpty(exception.getDescription())) {
                    ToastManager.appDefaultToast(EditMarkNameActivity.this, "保存备注失败，服务端数据未更新，请稍后再试!");
                } else {
                    ToastManager.appDefaultToast(EditMarkNameActivity.this, exception.getDescription());
                }
            }
        });
    }

    /**
     * A missing "userId" extra is sent as "".
     */
    private String getUserId() {
        String userId = getIntent().getStringExtra("userId");
        return userId == null ? "" : userId;
    }

    /**
     * Removes only "\n" characters: "a\nb" becomes "ab", while "\r" stays. A null input returns
     * "".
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
