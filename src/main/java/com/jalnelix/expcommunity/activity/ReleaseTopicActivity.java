/*
 * Composes and posts a group topic with text, up to nine picked pictures and an optional label.
 * onCreate reads the group id, leader flag and label list from the launching intent, builds the
 * picture grid whose last cell is an add button, and shows or hides the label area. Picked
 * pictures come back through onActivityResult and are appended to releaseBeans, the list
 * PicGridAdapter draws. submit applies the label and content rules, then releaseTopic posts the
 * request, and a true answer sets CommunityGroupFragment.needsRefresh and closes the screen.
 * LabelEvent messages arrive on the main thread, replace the label list and clear the chosen
 * label.
 */
package com.jalnelix.expcommunity.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.PicGridAdapter;
import com.jalnelix.expcommunity.fragment.CommunityGroupFragment;
import com.jalnelix.expcommunity.model.LabelEvent;
import com.jalnelix.expcommunity.model.ReleaseBean;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.request.ReqRelease;
import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;
import com.jalnelix.expcommunity.view.ExpendGridView;
import com.jalnelix.expcommunity.view.LabelLayout;
import com.jalnelix.expcommunity.view.LoadingInfoView;
import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReleaseTopicActivity extends FunctionActivity implements View.OnClickListener, PicGridAdapter.PicAdapterListener,LabelLayout.LabelClickListener {

    private TextView backTextView;
    private TextView releaseTextView;
    private EditText editText;
    private ExpendGridView gridView;
    private LoadingInfoView loadingView;
    private LabelLayout labelLayout;//选择标签布局
    private LinearLayout labelContainer;//包括了标签和标签列表
    private int groupId;
    private ArrayList<LabelBean> labels;//标签列表
    private boolean isGroupLeader;//是否小组组长（此时才能新建标签）
    /**
     * Grid cells handed to picAdapter. While fewer than nine pictures are held, the last entry is
     * the add button from createAddItem, and onActivityResult removes that entry by position
     * before appending picks.
     */
    private List<ReleaseBean> releaseBeans;
    private PicGridAdapter picAdapter;//图片栅格
    /**
     * True when the group has at least one label. Then submit refuses a post with no chosen label
     * and sends tagId.
     */
    private boolean hasLabel;//判断小组是否有标签
    /**
     * 0 means no label chosen. submit treats 0 that way, and onRefreshLabel resets to it.
     */
    private long tagId = 0;//标签id
    private String topicName;//标签名称
    private List<String> picUrls;//图片地址
    /**
     * False between removing the add button and putting it back. updatePicGrid and deleteFinish
     * re-add the button only while this is false, so it is not appended twice.
     */
    private boolean canAddPic = true;
    public static boolean canClick = true;
    /**
     * Grid cap: once nine pictures are held, updatePicGrid adds no add button.
     */
    public static final int SHOWIMGCOUNT = 9;//最多筛选9张图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // putSpmIntoIntent must run before initViews, which hands picAdapter to the grid.
        // initLabels needs both the label list and the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_topic);
        //初始化数据
        putSpmIntoIntent();
        initViews();
        initLabels();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Run on every resume, so the page is tagged as the picture variant for this group each
        // time it is shown.
        Map<String, String> pageProperties = new HashMap<>();
        pageProperties.put("groupId", "" + groupId);
        pageProperties.put("type", "pic");
        WDUT.updatePageProperties(pageProperties);
    }

    private void putSpmIntoIntent() {
        releaseBeans = new ArrayList<>();//设置图片添加按钮
        releaseBeans.add(createAddItem());
        picAdapter = new PicGridAdapter(this);
        picAdapter.setPicAdapterListener(this);
        picAdapter.setData(releaseBeans);
        Bundle extras = getIntent().getExtras();
        // groupId arrives as a String extra. A missing or non-numeric value makes parseInt throw
        // here.
        groupId = Integer.parseInt(extras.getString("groupId"));
        isGroupLeader = extras.getBoolean("isGroupLeader");
        // May be null. initLabels treats null the same as an empty list.
        labels = (ArrayList<LabelBean>) extras.getSerializable("groupLabel");
    }

    private void initViews() {
        backTextView = findViewById(R.id.back_text);
        releaseTextView = findViewById(R.id.release_text);
        editText = findViewById(R.id.edit_text);
        gridView = findViewById(R.id.gridview);
        loadingView = findViewById(R.id.loading);
        labelLayout = findViewById(R.id.label_layout);
        labelContainer = findViewById(R.id.label_view);
        loadingView.showLoading();
        gridView.setAdapter(picAdapter);
        backTextView.setOnClickListener(this);
        releaseTextView.setOnClickListener(this);
        labelLayout.setLabelClickListener(this);
    }

    //标签处理
    private void initLabels() {
        // Three cases: labels exist (the leader also gets the add control), no labels but leader
        // (area shown so a first label can be created), otherwise hidden. hasLabel is set only in
        // the first case.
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

    private void submit() {
        // Collects imgUrl from every cell that is not the add button, in grid order.
        picUrls = getPicUrls();//获取图片url列表
        if (hasLabel && tagId == 0) {//如果有标签却没选中任何标签，禁止提交
            ToastUtils2.showToast(this,"请选择话题所属标签", Toast.LENGTH_SHORT);
            return;
        }
        // The click event is sent only when labelCheck recorded a name. It runs before the content
        // check, so it is sent even for a post that is then refused as empty.
        if(hasLabel && !TextUtils.isEmpty(topicName)){//如果选中标签，上传ut
            Map<String, String> map = new HashMap<>();
            map.put("topicName", topicName);
            WDUT.commitClickEvent("group_send_addtopic", map);
        }

        loadingView.setVisibility(View.VISIBLE);
        String content = editText.getText().toString().trim();//帖子内容
        boolean hasPicUrl = false;
        // A post counts as having pictures only if at least one collected url is non-empty. For
        // example, two cells with null imgUrl leave hasPicUrl false.
        for (String s : picUrls) {
            if (!TextUtils.isEmpty(s)) {
                hasPicUrl = true;
                break;
            }
        }
        // The loading view shown just above is hidden again before the refusal toast.
        if (TextUtils.isEmpty(content) && !hasPicUrl) {//如果既没有文字也没有图片，不做任何处理
            loadingView.setVisibility(View.GONE);
            ToastUtils2.showToast(this,"请填写内容或上传图片",Toast.LENGTH_SHORT);
            return;
        }
        submitTopic(content, picUrls, hasLabel);//检测无误后，发布
    }

    //发布
    private void submitTopic(String content, List<String> pic, boolean hasLabel) {
        ReqRelease reqRelease = new ReqRelease();
        reqRelease.groupId = groupId;
        reqRelease.content = content;
        reqRelease.pics = pic;
        // tagId is set only when the group had labels. Otherwise the request keeps its default
        // value.
        if (hasLabel) {
            reqRelease.tagId = tagId;
        }
        VapClient.getInstance().getService(CommunityService.class).releaseTopic(reqRelease, new VapCallback<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                submitResult(aBoolean);
            }

            // On false the loading view is hidden and the screen stays open with no message. Only
            // true flags the group fragment for refresh and finishes.
            public void submitResult(Boolean isSuccess) {
                loadingView.setVisibility(View.GONE);
                if (isSuccess) {
                    CommunityGroupFragment.needsRefresh = true;
                    ToastUtils2.showToast(ReleaseTopicActivity.this, "发布成功", Toast.LENGTH_SHORT);
                    finish();
                }
            }

            @Override
            public void onError(Status status) {
                loadingView.setVisibility(View.GONE);
                // Shows the server description when present, otherwise a generic retry message.
                if(!TextUtils.isEmpty(status.getDescription()))
                    ToastUtils2.showToast(ReleaseTopicActivity.this,status.getDescription(),Toast.LENGTH_SHORT);
                else
                    ToastUtils2.showToast(ReleaseTopicActivity.this, "请稍后重试", Toast.LENGTH_SHORT);
            }
        });

    }

    //图片添加按钮
    private ReleaseBean createAddItem() {
        ReleaseBean bean = new ReleaseBean();
        // The add cell carries a bitmap and no path. isAddBtn is what getPicUrls and
        // onActivityResult rely on to tell it apart.
        bean.pressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.release_topic_add);
        bean.isShowDelete = false;
        bean.isAddBtn = true;
        return bean;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_text) {
            finish();
        } else if (v.getId() == R.id.release_text) {
            submit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request and result code pair is handled. Every result still reaches super
        // below.
        if (resultCode == 1004 && requestCode == 2) {
            if (data == null) return;
            // Drops the last cell, which is the add button while canAddPic is true. New picks are
            // then appended after any pictures already in the grid.
            releaseBeans.remove(releaseBeans.size() - 1);
            canAddPic = false;
            List<ImageItem> selectedImage = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            // Example: three picks with paths on an empty grid. The add cell is removed, three
            // picture cells are added, and the list size is 3.
            for (int i = 0; i < selectedImage.size(); i++) {
                String filePath = selectedImage.get(i).path;
                ReleaseBean bean = new ReleaseBean();
                if (!TextUtils.isEmpty(filePath)) {
                        bean.imgUri = filePath;
                        bean.isShowDelete = true;
                        bean.isAddBtn = false;
                        releaseBeans.add(bean);
                } else {
                    // An entry with no path is skipped. The remaining entries are still added and
                    // updatePicGrid runs afterwards.
                    continue;//无图片地址，不作任何处理
                }
            }
            // updatePicGrid puts the add button back when there is room. With 3 cells, 3 < 9, so
            // it becomes the fourth cell. With 9 cells there is no button.
            updatePicGrid(releaseBeans);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //刷新栅格布局
    private void updatePicGrid(List<ReleaseBean> releaseBeans) {
        // Strict less-than: a full nine pictures leaves no add cell.
        if (releaseBeans.size() < SHOWIMGCOUNT && !canAddPic) {
            releaseBeans.add(createAddItem());
            canAddPic = true;
        }
        // The adapter gets the same list object and is told to redraw.
        picAdapter.setData(releaseBeans);
        picAdapter.notifyDataSetChanged();
    }

    //获取所有的图片地址
    private List<String> getPicUrls() {
        List<String> urls = new ArrayList<>();
        // Picture cells contribute imgUrl even when it is null or empty. submit filters those
        // values only when deciding whether any picture exists.
        for (int i = 0; i < releaseBeans.size(); i++) {
            if (!releaseBeans.get(i).isAddBtn) {//当不是添加按钮时，记录地址
                urls.add(releaseBeans.get(i).imgUrl);
            }
        }
        return urls;
    }

    @Override
    public void deleteFinish() {
        // PicAdapterListener callback. It uses <= and only appends to the list, without notifying
        // the adapter. Example: nine pictures with canAddPic false, one deleted, leaves 8 cells,
        // so the add button becomes the ninth.
        if (releaseBeans.size() <= SHOWIMGCOUNT && !canAddPic) {
            releaseBeans.add(createAddItem());
            canAddPic = true;
        }
    }

    //响应标签刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshLabel(LabelEvent event) {
        // The label list is redrawn with nothing chosen, so the chosen label is cleared too.
        tagId = 0;
        topicName = null;
        // hasLabel follows the event's list, so a group that gains its first label now requires a
        // choice on submit.
        if (event.getmLabelList() != null && !event.getmLabelList().isEmpty()) {
            hasLabel = true;
        } else {
            hasLabel = false;
        }
        // The leader flag decides whether the add control is drawn, even when the new list is
        // empty.
        labelLayout.setLabels(event.getmLabelList(), isGroupLeader);
    }

    //记录tagId
    @Override
    public void labelCheck(long id,String name) {
        // Stores the choice for submit. The name is used only for the click event.
        tagId = id;
        ReleaseTopicActivity.this.topicName = name;
    }

    //记录id，并跳转到添加标签页面
    @Override
    public void labelAdd() {
        // groupId is passed on as a String, the same form in which it was read.
        Intent intent = new Intent(this,LabelActivity.class);
        intent.putExtra("groupId",""+groupId);
        startActivity(intent);
    }
}
