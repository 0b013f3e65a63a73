/*
 * Composes and posts a group topic with text, one checked video link and an optional label. The
 * add button opens a LinkDialog. A submitted link is validated by checkLink, then showLinkDetail
 * fetches its details, and the url, cover image and title returned by the server are kept in
 * fields and shown in videoTabView. Both cancel callbacks clear those fields and bring the add
 * button back. submit applies the label and content rules and posts through releaseTopic. A true
 * response flags CommunityGroupFragment for refresh and closes the screen.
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
import com.jalnelix.expcommunity.view.VideoTabView;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReleaseVideoActivity extends FunctionActivity implements View.OnClickListener, LinkDialog.LinkDialogListener, LabelLayout.LabelClickListener, LinkTabView.CancelTabListener, VideoTabView.CancelVideoListener {

    private LinkTabView linkTabView;
    private TextView backText;
    private TextView releaseText;
    private EditText editText;
    private LoadingInfoView loadingView;
    private ImageView addLinkImg;
    //数据
    private String url="",urlImage="",urlTitle="";
    /**
     * Created on first use and reused for later openings.
     */
    private LinkDialog linkDialog;
    /**
     * Stays 0 until labelCheck runs. submit treats 0 as no label chosen.
     */
    private long tagId;
    private ArrayList<LabelBean> labels;//标签列表
    private boolean isGroupLeader;//是否小组组长（此时才能新建标签）
    private String tagName;
    private LabelLayout labelLayout;//选择标签布局
    private LinearLayout labelContainer;//包括了标签和标签列表
    private int groupId;
    /**
     * True only when the current label list is non-empty. It decides whether a label choice is
     * required and whether tagId is sent.
     */
    private boolean hasLabel;//判断小组是否有标签
    private VideoTabView videoTabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_video);

        linkTabView = findViewById(R.id.link_tab_view);
        backText = findViewById(R.id.back_text);
        releaseText = findViewById(R.id.release_text);
        editText = findViewById(R.id.edit_text);
        loadingView = findViewById(R.id.loading);
        addLinkImg = findViewById(R.id.add_link_img);
        labelContainer = findViewById(R.id.label_layout);
        labelLayout = findViewById(R.id.label_view);
        videoTabView = findViewById(R.id.video_tab_view);
        backText.setOnClickListener(this);
        releaseText.setOnClickListener(this);
        addLinkImg.setOnClickListener(this);
        linkTabView.setCancelListener(this);
        labelLayout.setLabelClickListener(this);
        videoTabView.setCancelVideoListener(this);


        // Extras are read after the views are bound because putSpmIntoIntent needs both. A missing
        // or non-numeric groupId makes parseInt throw.
        Bundle extras = getIntent().getExtras();
        groupId = Integer.parseInt(extras.getString("groupId"));
        isGroupLeader = extras.getBoolean("isGroupLeader");
        labels = (ArrayList<LabelBean>) extras.getSerializable("groupLabel");
        putSpmIntoIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resent on every resume, so the page is tagged as the video variant for this group.
        Map<String,String> pageProperties = new HashMap<>();
        pageProperties.put("groupId",""+groupId);
        pageProperties.put("type","video");
        WDUT.updatePageProperties(pageProperties);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_text) {
            finish();
        } else if (v.getId() == R.id.release_text) {
            submit();
        } else if (v.getId() == R.id.add_link_img) {
            showAddLinkDialog();
        }
    }

    /**
     * Same three label cases as the picture screen: labels shown (plus the add control for the
     * leader), only the add control for a leader of a group with no labels, or the whole area
     * hidden. hasLabel is set only in the first case.
     */
    private void putSpmIntoIntent() {
        //标签处理
        if (labels != null && !labels.isEmpty()) {
            hasLabel = true;
            labelContainer.setVisibility(View.VISIBLE);//整个标签布局显示
            if (isGroupLeader) {//如果是群主，还会显示增加按钮
                labelLayout.setLabels(labels, true);
            } else {//否则只显示标签列表
                labelLayout.setLabels(labels, false);
            }
        } else if (isGroupLeader) {
            labelContainer.setVisibility(View.VISIBLE);
            labelLayout.setLabels(labels, true);
        } else {//如果小组没有标签，且不是群主，整个标签布局都不显示
            labelContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void cancelTab() {
        // url, urlImage and urlTitle are cleared. An empty url is what submit checks for a missing video.
        url = "";
        urlImage = "";
        urlTitle = "";
        addLinkImg.setVisibility(View.VISIBLE);
        linkTabView.setVisibility(View.GONE);
        videoTabView.setVisibility(View.GONE);
    }

    @Override
    public void cancelVideoTab() {
        // Same reset as cancelTab, triggered from the video preview's cancel control.
        url = "";
        urlImage = "";
        urlTitle = "";
        addLinkImg.setVisibility(View.VISIBLE);
        linkTabView.setVisibility(View.GONE);
        videoTabView.setVisibility(View.GONE);
    }

    @Override
    public void addLink(String link) {
        // Called from LinkDialog. The link reaches the post only after both checkLink and
        // showLinkDetail succeed.
        checkLink(link);
    }

    //检测链接是否合法
    private void checkLink(final String link){
        ReqLinkBean linkBean = new ReqLinkBean();
        linkBean.url = link;
        // The detail request below sends the same type value.
        linkBean.type = 2;
        VapClient.getInstance().getService(CommunityService.class).checkLink(linkBean, new VapCallback<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                checkResult(aBoolean);
            }
            public void checkResult(Boolean isSucceed){
                // A false answer does nothing, so the dialog stays open with no message.
                if(isSucceed){
                    // The keyboard is hidden and the input cleared before the dialog closes, so
                    // the reused dialog opens empty next time.
                    linkDialog.hideKeyboard();
                    linkDialog.clearInput();
                    linkDialog.dismiss();
                    if(linkDialog != null){
                        linkDialog.dismiss();
                    }
                    showLinkDetail(link);
                }
            }
            @Override
            public void onError(Status status) {
                // Errors are shown inside the dialog so the link can be corrected. Without a
                // description a fixed network message is shown.
                if(TextUtils.isEmpty(status.getDescription())){
                    linkDialog.showError("网络中断了");
                }else{
                    linkDialog.showError(status.getDescription());
                }
            }
        });
    }

    //如果合法，获取其视频信息
    private void showLinkDetail(String url){
        // The add button is hidden and the link tab shows a loading state while details load.
        addLinkImg.setVisibility(View.GONE);
        linkTabView.setVisibility(View.VISIBLE);
        linkTabView.showLoading();
        ReqLinkBean linkBean = new ReqLinkBean();
        linkBean.url = url;
        linkBean.type = 2;
        VapClient.getInstance().getService(CommunityService.class).getLinkDetail(linkBean, new VapCallback<DetailLinkBean>() {
            @Override
            public void onResponse(DetailLinkBean linkBean) {
                showDetail(linkBean);
            }
            public void showDetail(DetailLinkBean linkBean){
                // The stored values come from the response, not the typed link. A null response
                // leaves the link tab in its loading state.
                if (linkBean != null){
                    ReleaseVideoActivity.this.url = linkBean.url;
                    ReleaseVideoActivity.this.urlImage = linkBean.urlImage;
                    ReleaseVideoActivity.this.urlTitle = linkBean.urlTitle;
                    linkTabView.setVisibility(View.GONE);
                    videoTabView.setVisibility(View.VISIBLE);
                    videoTabView.setLinkData(linkBean,false);
                }
            }
            @Override
            public void onError(Status status) {
                // The failure is shown on the link tab. The fields stay empty, so submit sees no
                // video.
                linkTabView.setError(status.getDescription());
            }
        });
    }

    private void showAddLinkDialog(){
        if(linkDialog == null) {
            linkDialog = new LinkDialog(this);
            linkDialog
                    .setMention(R.string.video_mention)
                    .setLinkDialogListener(this);
        }
        linkDialog.show();
        // The click event is sent on every opening, not only the first.
        WDUT.commitClickEvent("group_send_addvideo");
    }

    private void submit(){
        String content = editText.getText().toString().trim();
        // The label check comes first, then the content check. The loading view is shown only
        // after both pass.
        if(hasLabel && tagId==0){
            ToastUtils2.showToast(this,"请选择话题所属标签", Toast.LENGTH_SHORT);
            return;
        }
        // A post needs text or a url set by showDetail. For example, blank text and a cancelled
        // link leave both empty, so the post is refused.
        if(TextUtils.isEmpty(content) && TextUtils.isEmpty(url)){
            ToastUtils2.showToast(this,"请填写内容或上传视频", Toast.LENGTH_SHORT);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        ReqRelease reqRelease = new ReqRelease();
        reqRelease.content = content;
        reqRelease.groupId = groupId;
        reqRelease.url = url;
        reqRelease.urlImage = urlImage;
        reqRelease.urlTitle = urlTitle;
        // tagId is sent only when the group has labels.
        if(hasLabel){
            reqRelease.tagId = tagId;
        }
        VapClient.getInstance().getService(CommunityService.class).releaseTopic(reqRelease, new VapCallback<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                submitResult(aBoolean);
            }
            public void submitResult(Boolean isSuccess){
                // Only a true response refreshes the group list and closes this screen.
                loadingView.setVisibility(View.GONE);
                // Boolean.TRUE.equals also treats a null response as a failure.
                if (!Boolean.TRUE.equals(isSuccess)) {
                    ToastUtils2.showToast(ReleaseVideoActivity.this,"发布失败", Toast.LENGTH_SHORT);
                    return;
                }
                CommunityGroupFragment.needsRefresh = true;
                ToastUtils2.showToast(ReleaseVideoActivity.this,"发布成功", Toast.LENGTH_SHORT);
                finish();
            }
            @Override
            public void onError(Status status) {
                // The loading view is hidden so the user can try again. The server description is
                // shown as given.
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showToast(ReleaseVideoActivity.this, status.getDescription(), Toast.LENGTH_SHORT);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshLabel(LabelEvent event) {
        // hasLabel follows the latest label list from the event. The label list is redrawn with
        // nothing chosen, so the chosen label is cleared too.
        tagId = 0;
        tagName = null;
        if (event.getmLabelList() != null && !event.getmLabelList().isEmpty()) {
            hasLabel = true;
        } else {
            hasLabel = false;
        }
        // The leader flag decides whether the add control is drawn.
        labelLayout.setLabels(event.getmLabelList(), isGroupLeader);
    }

    @Override
    public void labelCheck(long id,String name) {
        // Stored for submit. tagName is cleared again by onRefreshLabel.
        tagId = id;
        tagName = name;
    }

    @Override
    public void labelAdd() {
        // groupId is passed on as a String, the same form in which it was read.
        Intent intent = new Intent(this,LabelActivity.class);
        intent.putExtra("groupId",""+groupId);
        startActivity(intent);
    }
}
