/*
 * Posts a topic that has optional text, an optional link and, when the group has labels, a
 * required label. The group id (as a string), the leader flag and the label list come from intent
 * extras. A link is added through LinkDialog: CommunityService.checkLink validates the URL, then
 * getLinkDetail fills url, urlImage and urlTitle, which LinkTabView displays and cancelTab clears.
 * publish requires a label when hasLabels is set, and requires either text or a link. It then
 * sends a ReqRelease via releaseTopic, sets CommunityGroupFragment.needsRefresh on success and
 * closes. A LabelEvent subscriber replaces the label list and resets the chosen label.
 */
package com.jalnelix.expcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.dialog.LinkDialog;
import com.jalnelix.expcommunity.fragment.CommunityGroupFragment;
import com.jalnelix.expcommunity.model.LabelEvent;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.request.ReqLinkBean;
import com.jalnelix.expcommunity.vap.community.model.request.ReqRelease;
import com.jalnelix.expcommunity.vap.community.model.response.DetailLinkBean;
import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;
import com.jalnelix.expcommunity.view.LabelLayout;
import com.jalnelix.expcommunity.view.LinkTabView;
import com.jalnelix.expcommunity.view.LoadingInfoView;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReleaseLinkActivity extends FunctionActivity implements View.OnClickListener,
        LinkDialog.LinkDialogListener, LabelLayout.LabelClickListener, LinkTabView.CancelTabListener {


    private TextView backText;
    private TextView releaseText;
    private ImageView addLinkImage;
    private EditText contentEditText;
    private LinearLayout labelContainer;
    private LabelLayout labelView;

    private LinkTabView linkTabView;
    private LoadingInfoView loadingView;

    /**
     * True only while there are labels to choose from; publish then requires a non-zero tagId.
     */
    private boolean hasLabels;

    /**
     * Parsed from a string extra in onCreate and sent as an int in ReqRelease.
     */
    private int groupId;
    private boolean groupLeader;
    /**
     * May be null; putSpmIntoIntent treats null the same as an empty list.
     */
    private ArrayList<LabelBean> groupLabels;

    private LinkDialog linkDialog;

    /**
     * 0 means no label is chosen. It is set by labelCheck and reset by onRefreshLabel.
     */
    private long tagId;
    private String topicName;

    /**
     * The link fields start as empty strings rather than null and are always copied into
     * ReqRelease, so a post without a link carries empty strings.
     */
    private String url = "";
    private String urlImage = "";
    private String urlTitle = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_link);

        linkTabView = findViewById(R.id.link_tab_view);

        backText = findViewById(R.id.back_text);
        releaseText = findViewById(R.id.release_text);
        contentEditText = findViewById(R.id.edit_text);
        loadingView = findViewById(R.id.loading);
        addLinkImage = findViewById(R.id.add_link_img);

        labelContainer = this.findViewById(R.id.label_layout);
        labelView = findViewById(R.id.label_view);

        backText.setOnClickListener(this);
        releaseText.setOnClickListener(this);
        addLinkImage.setOnClickListener(this);
        linkTabView.setCancelListener(this);
        labelView.setLabelClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // The "groupId" extra must be a decimal string, or Integer.parseInt throws here.
        groupId = Integer.parseInt(bundle.getString("groupId"));
        groupLeader = bundle.getBoolean("isGroupLeader");
        groupLabels = (ArrayList<LabelBean>) bundle.getSerializable("groupLabel");

        putSpmIntoIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId + "");
        params.put("type", "link");
        WDUT.updatePageProperties(params);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_text) {
            finish();
        } else if (view.getId() == R.id.release_text) {
            publish();
        } else if (view.getId() == R.id.add_link_img) {
            showLinkDialog();
        }
    }

    /**
     * Covers four cases. With no labels, the label view is shown in leader mode for a leader and
     * hidden for a member, and hasLabels stays false. With labels, the view is always shown,
     * hasLabels becomes true, and leader mode is passed only for a leader.
     */
    private void putSpmIntoIntent() {
        if (groupLabels == null || groupLabels.isEmpty()) {
            if (groupLeader) {
                labelContainer.setVisibility(View.VISIBLE);
                labelView.setLabels(groupLabels, true);
            } else {
                labelContainer.setVisibility(View.GONE);
            }
        } else {
            hasLabels = true;
            labelContainer.setVisibility(View.VISIBLE);
            if (groupLeader) {
                labelView.setLabels(groupLabels, true);
            } else {
                labelView.setLabels(groupLabels, false);
            }
        }
    }


    @Override
    public void cancelTab() {
        // url, urlImage and urlTitle are reset; publish treats an empty url as no link.
        url = "";
        urlImage = "";
        urlTitle = "";
        addLinkImage.setVisibility(View.VISIBLE);
        linkTabView.setVisibility(View.GONE);
    }

    @Override
    public void addLink(String text) {
        submitLink(text);
    }


    /**
     * Two-step link flow: checkLink validates the URL, and only a true response goes on to
     * loadLinkDetail. A false response leaves the dialog open without a message.
     */
    private void submitLink(final String text) {
        ReqLinkBean param = new ReqLinkBean();
        param.url = text;
        param.type = 1;

        VapCallback vapCallback = new VapCallback<Boolean>() {

            @Override
            public void onResponse(Boolean response) {
                handleLinkResult(response);
            }

            public void handleLinkResult(Boolean response) {
                if (response) {
                    // The dialog closes only after the server accepts the URL, so a rejected URL
                    // stays in the input for correction.
                    linkDialog.hideKeyboard();
                    linkDialog.clearInput();
                    linkDialog.dismiss();
                    if (linkDialog != null) {
                        linkDialog.dismiss();
                    }
                    loadLinkDetail(text);
                }
            }

            @Override
            public void onError(Status status) {
                if (TextUtils.isEmpty(status.getDescription())) {
                    // An empty description falls back to a fixed network-error message shown
                    // inside the dialog.
                    linkDialog.showError("网络中断了");
                } else {
                    linkDialog.showError(status.getDescription());
                }
            }
        };
        VapClient.getInstance().getService(CommunityService.class).checkLink(param, vapCallback);
    }

    private void loadLinkDetail(String url) {
        // 加载链接数据
        addLinkImage.setVisibility(View.GONE);
        // The add icon is swapped for the link tab in its loading state before the request, so a
        // second link cannot be started while one is attached.
        linkTabView.setVisibility(View.VISIBLE);
        linkTabView.showLoading();
        ReqLinkBean param = new ReqLinkBean();
        param.url = url;
        param.type = 1;
        VapCallback vapCallback = new VapCallback<DetailLinkBean>() {
            @Override
            public void onResponse(DetailLinkBean response) {
                handleLinkDetail(response);
            }

            public void handleLinkDetail(DetailLinkBean response) {
                // url is replaced by the server's value, which publish then sends instead of the
                // typed text.
                ReleaseLinkActivity.this.url = response.url;
                ReleaseLinkActivity.this.urlImage = response.urlImage;
                ReleaseLinkActivity.this.urlTitle = response.urlTitle;
                linkTabView.showImageAndText(urlImage, urlTitle);
            }

            @Override
            public void onError(Status status) {
                // On error the tab stays visible with the message and url keeps its empty value,
                // so publish treats the post as having no link unless cancelTab is used and a new
                // link is added.
                linkTabView.setError(status.getDescription());
            }
        };
        VapClient.getInstance().getService(CommunityService.class).getLinkDetail(param, vapCallback);

    }

    /**
     * The dialog is created once and reused; this activity is its listener, so addLink receives
     * the entered text.
     */
    private void showLinkDialog() {
        if (linkDialog == null) {
            linkDialog = new LinkDialog(this);
            linkDialog.setMention(R.string.link_mention).setListener(this);
        }
        linkDialog.show();
        WDUT.commitClickEvent("group_send_addlink");
    }

    private void publish() {
        String content = contentEditText.getText().toString().trim();
        // The label check comes first: with labels but none chosen, the label toast appears even
        // if text or a link is present.
        if (hasLabels && tagId == 0) {
            ToastUtils2.showToast(this, "请选择话题所属标签", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(content) && TextUtils.isEmpty(url)) {
            ToastUtils2.showToast(this, "请填写内容或上传链接", Toast.LENGTH_SHORT);
        } else {
            // Logs the chosen label's name only when labels exist and one has been picked.
            if(hasLabels &&!TextUtils.isEmpty(topicName)) {
                final HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("topicName" , topicName);
                WDUT.commitClickEvent("group_send_addtopic", paramsMap);
            }
            loadingView.setVisibility(View.VISIBLE);
            ReqRelease param = new ReqRelease();
            param.content = content;
            param.groupId = groupId;
            param.url = url;
            param.urlImage = urlImage;
            param.urlTitle = urlTitle;
            // tagId is set only when labels exist; otherwise the request keeps its default.
            if (hasLabels) {
                param.tagId = tagId;
            }
            VapCallback vapCallback = new VapCallback<Boolean>() {

                @Override
                public void onResponse(Boolean response) {
                    handlePublishResult(response);
                }

                public void handlePublishResult(Boolean response) {
                    // A null or false response counts as a failure, handled like onError but with
                    // a fixed message.
                    if (response == null || !response) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showToast(ReleaseLinkActivity.this, "发布失败", Toast.LENGTH_SHORT);
                        return;
                    }
                    // Set only on success, before the screen closes.
                    CommunityGroupFragment.needsRefresh = true;
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.showToast(ReleaseLinkActivity.this, "发布成功", Toast.LENGTH_SHORT);
                    finish();
                }

                @Override
                public void onError(Status status) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.showToast(ReleaseLinkActivity.this, status.getDescription(), Toast.LENGTH_SHORT);
                }
            };

            VapClient.getInstance().getService(CommunityService.class).releaseTopic(param, vapCallback);
        }
    }

    //主线程
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshLabel(LabelEvent event) {
        // Tracks labels edited in LabelActivity, so publish's label requirement follows the
        // current list. The chosen label is cleared here.
        tagId = 0;
        topicName = null;
        if (event.getmLabelList() == null || event.getmLabelList().isEmpty()) {
            hasLabels = false;
        } else {
            hasLabels = true;
        }
        // groupLeader is passed as the editable flag, matching the leader branches of
        // putSpmIntoIntent.
        labelView.setLabels(event.getmLabelList(), groupLeader);
    }

    @Override
    public void labelCheck(long id, String name) {
        // Called by LabelLayout when a label is picked; publish reads both values.
        tagId = id;
        topicName = name;
    }

    @Override
    public void labelAdd() {
        // groupId is passed on as a string, matching how this activity itself receives it.
        Intent intent = new Intent(ReleaseLinkActivity.this, LabelActivity.class);
        intent.putExtra("groupId", String.valueOf(groupId));
        startActivity(intent);
    }
}
