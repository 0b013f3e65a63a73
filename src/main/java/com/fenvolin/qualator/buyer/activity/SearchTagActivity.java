/*
 * Lets the user type one tag, with input passed through LimitInputFilter set to MAX_TAG_LENGTH,
 * and returns it to the caller in the "tag" extra. When started with both an id and a tag, the
 * field is prefilled and the id is sent back with the edited text. afterTextChanged keeps the
 * button label, the clear button and the preview line in step with the text. Tapping the preview
 * line, or the button once text exists, sets RESULT_OK and closes the screen.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.LimitInputFilter;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;

public class SearchTagActivity extends DefaultActivity implements TextWatcher, View.OnClickListener,TextView.OnEditorActionListener {

    private static final int MAX_TAG_LENGTH = 20;

    private EditText searchInput;
    private TextView submitButton;
    private View clearButton;
    private TextView tagTextView;
    private String tagId;
    private String tagName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdb_searchtag_activity);

        tagTextView = findViewById(R.id.input_tagtext);
        searchInput = findViewById(R.id.search_text);
        searchInput.setFilters(new InputFilter[]{new LimitInputFilter(MAX_TAG_LENGTH)});
        submitButton = findViewById(R.id.search_btn);
        clearButton = findViewById(R.id.search_clear);

        tagTextView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);

        Intent intent = getIntent();
        tagId = intent.getStringExtra("id");
        tagName = intent.getStringExtra("tag");
        // Prefills only when both extras are present, and puts the cursor at the end of the
        // prefilled tag.
        if (!TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(tagName)) {
            searchInput.setText(tagName);
            searchInput.setSelection(tagName.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear:
                searchInput.setText("");
                break;
            case R.id.search_btn:
                // clicked cancel, or confirm once a tag is typed
                if (searchInput.getText().length() == 0) {
                    finish();
                } else {
                    // Reuses the preview row's branch, so both ways of confirming build the same
                    // result.
                    onClick(tagTextView);
                }
                break;
            case R.id.input_tagtext:
                // clicked submit
                String keyword = searchInput.getText().toString();
                // Empty text gives no result and leaves the screen open.
                if (!TextUtils.isEmpty(keyword)) {
                    Intent intent = new Intent();
                    intent.putExtra("tag", keyword);
                    // The id is passed back only if the launch intent carried one.
                    if (!TextUtils.isEmpty(tagId)) {
                        intent.putExtra("id", tagId);
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable e) {
        boolean isEmpty = TextUtils.isEmpty(e.toString());
        // The label shows the cancel wording for empty text and the confirm wording otherwise,
        // matching the length test onClick applies to the same button.
        submitButton.setText(isEmpty ? "取消": "确定");
        clearButton.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
        if (isEmpty) {
            // The preview line is blank for empty input and otherwise shows an add-tag prompt
            // followed by the typed text.
            tagTextView.setText("");
        } else {
            tagTextView.setText("添加一个标签：" + e.toString());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes the keyboard's search and next actions, so they do nothing here; returning
        // false leaves every other action to the default handling.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
            return true;
        }
        return false;
    }
}
