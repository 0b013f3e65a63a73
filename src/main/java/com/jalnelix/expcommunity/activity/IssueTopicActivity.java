/*
 * Lets the user write a topic title and body and send them through CommunityService.issueTopic.
 * putSpmIntoIntent binds the views and listeners once from onCreate. A TextWatcher on the title
 * keeps the publish button usable only while the title is non-empty, and toggles a hint at 40
 * characters. Publishing shows the loading view, and the callback hides it again and shows either
 * a confirmation dialog, which closes the screen after a short delay, or a failure toast. Leaving
 * through the back button or the back key goes through confirmExit, which asks before throwing
 * away any typed text.
 */
package com.jalnelix.expcommunity.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.dialog.CommonDialog;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.request.TopicIssueRequest;
import com.jalnelix.expcommunity.view.LoadingInfoView;
import com.jalnelix.expcommunity.view.ScrollEditText;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

public class IssueTopicActivity extends BaseActivity implements View.OnClickListener {

    private EditText titleInput;
    private ScrollEditText contentInput;
    private ImageView backButton;
    private Button publishButton;
    private TextView mentionText;
    private LoadingInfoView loadingView;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_topic);
        putSpmIntoIntent();
    }

    /**
     * Must run after setContentView, because every findViewById here reads the layout set in
     * onCreate.
     */
    private void putSpmIntoIntent() {
        titleInput = findViewById(R.id.topic_title_name);
        contentInput = findViewById(R.id.topic_entitiy_name);
        backButton = findViewById(R.id.back_button);
        publishButton = findViewById(R.id.publish_button);
        mentionText = findViewById(R.id.mention_text);
        loadingView = findViewById(R.id.loadingView);
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        loadingView.showLoading();

        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // The button starts unclickable because the title starts empty; afterTextChanged is the
        // only place that turns it back on.
        publishButton.setClickable(false);
        // Losing focus always hides the hint. Gaining focus shows it only when the title already
        // has 40 or more characters, so returning to a full title shows it again.
        titleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mentionText.setVisibility(View.GONE);
                } else if (titleInput.getText().length() >= 40) {
                    mentionText.setVisibility(View.VISIBLE);
                }
            }
        });
        titleInput.requestFocus();
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clickability and background change together, so the button looks pressable
                // exactly when it is. For example, typing one character enables it and deleting
                // that character disables it again.
                if (s.length() > 0) {
                    IssueTopicActivity.this.publishButton.setClickable(true);
                    IssueTopicActivity.this.publishButton.setBackgroundResource(R.drawable.wd_issue_button_can_press);
                } else {
                    IssueTopicActivity.this.publishButton.setClickable(false);
                    IssueTopicActivity.this.publishButton.setBackgroundResource(R.drawable.wd_issue_button_not_press);
                }

                // the title is capped at 40 characters; show the hint when the cap is reached
                if (s.length() == 40) {
                    mentionText.setVisibility(View.VISIBLE);
                } else {
                    if (mentionText.getVisibility() == View.VISIBLE) {
                        mentionText.setVisibility(View.GONE);
                    }
                }
            }
        });

		WDUT.commitClickEvent("community_collect");
    }

    private void publish() {
        submitTopic();
    }

    /**
     * Sends both fields as typed, and an empty body is allowed. The loading view stays visible
     * until one of the callback branches hides it.
     */
    private void submitTopic() {
        loadingView.setVisibility(View.VISIBLE);
        TopicIssueRequest topicIssueRequest = new TopicIssueRequest();
        topicIssueRequest.title = titleInput.getText().toString();
        topicIssueRequest.description = contentInput.getText().toString();
        // The reply is cast to Boolean. True shows the success dialog, while false and any error
        // both show the same failure toast, and the typed text stays in place for another try.
        VapClient.getInstance().getService(CommunityService.class).issueTopic(topicIssueRequest, new VapCallback() {
            @Override
            public void onResponse(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean result) {
                if (result) {
                    showPublishSuccess();
                } else {
                    showPublishFailure();
                }
            }

            @Override
            public void onError(Status error) {
                showPublishFailure();
            }
        });
		WDUT.commitClickEvent("community_collect_submit");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_button) {
            confirmExit();
			WDUT.commitClickEvent("community_collect_quit");
        } else if (view.getId() == R.id.publish_button) {
            publish();
        }
    }

    private void showPublishSuccess() {
        loadingView.setVisibility(View.GONE);
        CommonDialog.builder()
                .setShowCancel(false)
                .setTitle("提交成功")
                .setMessage("社区小助手审核后,才能显示")
                .setConfirmText("确定")
                .setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IssueTopicActivity.this.finishAfterDelay();
						WDUT.commitClickEvent("community_collect_confirm");
                    }
                })
                .show((Context) this);
    }

    private void showPublishFailure() {
        loadingView.setVisibility(View.GONE);
        ToastUtils2.showToast(this, "发布失败 \n  请重试", 0);
    }

    private void confirmExit() {
        // When the title and body are both empty the screen finishes at once with no dialog. Text
        // in either field brings up the confirmation; only its confirm button finishes the screen,
        // while cancel just records an event.
        if (TextUtils.isEmpty(titleInput.getText()) && TextUtils.isEmpty(contentInput.getText())) {
            finish();
        } else {
            CommonDialog.builder()
                    .setShowCancel(true)
                    .setCancelTextRes(this, R.string.wdexp_cancel)
                    .setTitle("确定退出吗")
                    .setMessage("退出后,你填写的内容将不会保存")
                    .setConfirmText("退出")
                    .setOnConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IssueTopicActivity.this.finish();
                            WDUT.commitClickEvent("community_collect_quit_confirm");
                        }
                    })
                    .setOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
														WDUT.commitClickEvent("community_collect_quit_cancel");
                        }
                    })
                    .show((Context) this);
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, here the main thread that handled the
     * dialog click, so finish runs there 400 ms later.
     */
    private void finishAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IssueTopicActivity.this.finish();
            }
        }, 400);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key event, not just back. Back never reaches the default
        // handler, so the screen closes only through confirmExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
        }
        return true;
    }

    @Override
    public boolean supportSlideBack() {
        return false;
    }
}
