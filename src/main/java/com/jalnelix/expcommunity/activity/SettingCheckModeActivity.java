/*
 * Lets the user pick one of three ways for a group to check join requests, the third adding a
 * question applicants must answer, and saves that choice. Setup reads the current mode, question
 * and group id from the intent and draws the selection. Tapping an option only moves currentMode
 * through updateModeIcons, while checkMode keeps the mode last read or saved. The confirm text
 * sends currentMode through setApplyCheck. A response returns the mode and question as RESULT_OK
 * and closes the screen, and an error restores the icons to checkMode. Back press and the back
 * text both ask before discarding.
 */
package com.jalnelix.expcommunity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.dialog.CommonDialog;
import com.jalnelix.expcommunity.utils.KeyboardUtils;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.request.SetApplyCheckRequest;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;

import java.util.HashMap;
import java.util.Map;

public class SettingCheckModeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * YES and NO are sent to the server as their own verify values. ANSWER is sent as verify 0
     * together with a question.
     */
    public static final int YES_CHECK_MODE = 0, NO_CHECK_MODE = 1, ANSWER_CHECK_MODE = 2;
    private ImageView yesIcon, noIcon, answerIcon;
    private RelativeLayout answerBlock;
    private TextView answerCount;
    private EditText answerEdit;
    /**
     * checkMode is the mode from the intent or the last save. currentMode is what the screen shows
     * and what save sends.
     */
    private int checkMode,currentMode;
    private int groupId;
    /**
     * Question from the intent. It is written into the field whenever the answer mode is drawn.
     */
    private String question;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_group_setting_check_mode);
        putSpmIntoIntent();
    }

    private void putSpmIntoIntent() {
        yesIcon = (ImageView) findViewById(R.id.yes_icon);
        noIcon = (ImageView) findViewById(R.id.no_icon);
        answerIcon = (ImageView) findViewById(R.id.answer_icon);
        answerBlock = findViewById(R.id.answer_block);
        answerCount = findViewById(R.id.answer_count);
        answerEdit = findViewById(R.id.answer_edit);
        //监听
        findViewById(R.id.yes_check).setOnClickListener(this);
        findViewById(R.id.no_check).setOnClickListener(this);
        findViewById(R.id.sure_text).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);
        findViewById(R.id.answer_check).setOnClickListener(this);
        //初始化
        checkMode = getIntent().getIntExtra("isCheck", 0);
        question = getIntent().getStringExtra("question");
        // A missing or non-numeric groupId makes parseInt throw.
        groupId = Integer.parseInt(getIntent().getStringExtra("groupId"));
        // Runs before the TextWatcher is attached, so filling the field with question here does
        // not update answerCount. That is why the count is set by hand below.
        updateModeIcons(checkMode);
        if(!TextUtils.isEmpty(question)){
            // Characters left out of 30. For example, a 12-character question shows 18.
            answerCount.setText(""+(30-question.length()));
        }
        setEditTextInhibitInputSpace(answerEdit);
        answerEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for an Enter key event marks it handled, so Enter does nothing
                // further. Every other action keeps the default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same 30-minus-length count on every change. For example, "abc" shows 27.
                answerCount.setText(""+(30-s.length()));
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean supportSlideBack() {
        // Returns false for this base-class hook. The back button and the back text both go
        // through the discard dialog.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yes_check) {
            updateModeIcons(YES_CHECK_MODE);
        } else if (v.getId() == R.id.no_check) {
            updateModeIcons(NO_CHECK_MODE);
        }else if(v.getId() == R.id.answer_check){
            updateModeIcons(ANSWER_CHECK_MODE);
        }else if (v.getId() == R.id.sure_text) {
            save();
        }else if(v.getId() == R.id.back_text){
            showDiscardDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. Only the dialog's right
        // button finishes it.
        showDiscardDialog();
    }

    private void showDiscardDialog(){
        // The right button finishes without saving. No listener is set on the left button here.
        CommonDialog.newInstance()
            .setShowLeftButton(true)
            .setBody("放弃对加入小组方式的修改？")
            .setLeftButtonText("继续编辑")
            .setRightButtonText("放弃")
            .setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            })
            .showDialog((Context) this);
    }

    private void save(){
        // Sends the selection shown on screen, not checkMode.
        saveCheckMode(currentMode);
    }

    //保存加入小组方式
    private void saveCheckMode(final int mode) {
        Map<String, String> map = new HashMap<>();
        // The analytics type is the mode number being saved, for example "2" for the answer mode.
        map.put("type", "" + mode);
        WDUT.commitClickEvent(KeyboardUtils.TrackEvent.CLICK_SAVE_CHECK_MODE, map);
        SetApplyCheckRequest request = new SetApplyCheckRequest();
        request.setId(groupId);
        //如果需要回答
        if(mode == ANSWER_CHECK_MODE){
            // A blank field falls back to a fixed default question. For example, mode 2 with an
            // empty field sends that default with verify 0, and mode 1 sends verify 1 with no
            // question.
            request.setVerifyQuestion(TextUtils.isEmpty(answerEdit.getText().toString())?"加入小组的原因":answerEdit.getText().toString());
            request.setVerify(0);
        }else{
            request.setVerify(mode);
        }
        VapClient.getInstance().getService(CommunityService.class).setApplyCheck(request, new ActivityVapCallback(this) {
            @Override
            public void onActivityResponse(Object o) {
                handleSaved((Boolean)o);
            }

            public void handleSaved(Boolean isSuccess) {
                //记录验证方式，并返回结果
                checkMode = mode;
                Intent intent = new Intent();
                intent.putExtra("isCheck", mode);
                // The question is returned whenever the field has text, even when the saved mode
                // is not ANSWER.
                if(!TextUtils.isEmpty(answerEdit.getText().toString())){
                    intent.putExtra("question",answerEdit.getText().toString());
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            @Override
            public void onActivityError(Status status) {
                // Redraws the last saved or incoming mode, which also resets currentMode to it.
                updateModeIcons(checkMode);
                ToastUtils2.showToast(SettingCheckModeActivity.this,status.getDescription(), Toast.LENGTH_SHORT);
            }
        });
    }

    public void setEditTextInhibitInputSpace(EditText editText){
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops an inserted source that is exactly one space. Returning null keeps the
                // input. Text with spaces inside it, such as a pasted "a b", passes unchanged.
                if(" ".equals(source)){
                    return "";
                }
                return null;
            }
        };
        // Existing filters are copied first so they keep working. The new filter is placed last.
        InputFilter[] filters = editText.getFilters();
        int length = filters.length;
        InputFilter[] newFilters = new InputFilter[length+1];
        if(length>0){
            System.arraycopy(filters,0,newFilters,0,length);
        }
        newFilters[length] = filter;
        editText.setFilters(newFilters);
    }

    private void updateModeIcons(int mode) {
        // currentMode is updated even for a value outside the three modes. Such a value changes no
        // views.
        currentMode = mode;
        if (mode == NO_CHECK_MODE) {
            yesIcon.setVisibility(View.GONE);
            noIcon.setVisibility(View.VISIBLE);
            answerIcon.setVisibility(View.GONE);
            answerBlock.setVisibility(View.GONE);
        } else if (mode == YES_CHECK_MODE) {
            yesIcon.setVisibility(View.VISIBLE);
            noIcon.setVisibility(View.GONE);
            answerIcon.setVisibility(View.GONE);
            answerBlock.setVisibility(View.GONE);
        }else if(mode == ANSWER_CHECK_MODE){
            // Each known mode shows exactly one icon. The answer block is shown only in answer
            // mode.
            yesIcon.setVisibility(View.GONE);
            noIcon.setVisibility(View.GONE);
            answerIcon.setVisibility(View.VISIBLE);
            answerBlock.setVisibility(View.VISIBLE);
            // Selecting answer mode again refills the field with the original question, replacing
            // any edits.
            if(!TextUtils.isEmpty(question)){
                answerEdit.setText(question);
            }
        }
    }
}
