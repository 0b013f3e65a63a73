/*
 * Shows a read-only preview of the marketing activities passed in by intent and lets a seller add
 * text and a tag in the header view before publishing them as a feed post. Accounts that are not
 * sellers are sent home in onCreate before any layout is built. submitRelease builds one of three
 * requests according to publishType, and each request's callback leads to onPublishSuccess or
 * showPublishError. After a success, the screen broadcasts a local publish event and either
 * finishes or opens a share dialog, whose outcomes and message-bus share events all end in
 * finishWithResult. imageUrl and shareContent are filled while the request is built and are read
 * later by showShareDialog.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.payment.listener.OnViewClickListener;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ReleasePreviewAdapter;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.feed.AddFeedSuccessBean;
import com.fenvolin.qualator.buyer.model.feed.BaseActivityBean;
import com.fenvolin.qualator.buyer.model.feed.DiscountActivityBean;
import com.fenvolin.qualator.buyer.model.feed.FeedSelectTagBean;
import com.fenvolin.qualator.buyer.model.feed.GroupActivityBean;
import com.fenvolin.qualator.buyer.model.feed.ReduceActivityBean;
import com.fenvolin.qualator.buyer.model.feed.ReleaseActivityBean;
import com.fenvolin.qualator.buyer.request.feed.AddDiscountRequest;
import com.fenvolin.qualator.buyer.request.feed.AddFullCutRequest;
import com.fenvolin.qualator.buyer.request.feed.AddGrouponRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.view.feed.ActivityHeaderView;
import com.fenvolin.qualator.buyer.view.feed.DynamicShareView;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.tool.ShareHelper;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.share.callback.ShareCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of one publish session. The header view is added as the recycler's header, so
 * the header's text and tag scroll together with the activity rows.
 */
@NavAuth
public class ReleaseActivityActivity extends DefaultActivity implements View.OnClickListener {

    /**
     * Codes handled in onActivityResult. A tag selection result replaces the header tag, and an
     * activity selection result is passed to loadReleaseData to replace the preview.
     */
    public final static int REQUEST_CODE_SELECT_TAGS = 1001;
    public final static int REQUEST_CODE_SELECT_ACTIVITY = 1002;

    /**
     * Selects the request branch in submitRelease: 0 is discount, 1 is full cut and 2 is group
     * buy. It keeps its default of 0 when the intent carries no activity list.
     */
    private int publishType;
    private ReleasePreviewAdapter adapter;
    private ActivityHeaderView headerView;

    private TextView publishButton;
    private WdRecyclerView recyclerView;
    private LoadingInfoView loadingView;

    private DynamicShareView shareView;

    /**
     * Set only in the discount branch. showShareDialog falls back to the server's headUrl when
     * this is empty.
     */
    private String imageUrl;
    /**
     * Share text used when the seller typed no content in the header.
     */
    private String shareContent;


    public ReleaseActivityActivity() {
        MessageBus.getInstance().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //发布动态需要登录开店账号
        if (!AuthorityManager.isQualatorSeller(AppUtil.getAppContext()) && !isFinishing()) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "请登录开店账号发布动态");
            WDBRoute.homeTop(AppUtil.getAppContext(), "home");
            this.finish();
        } else {
            initViews();
            loadReleaseData(getIntent());
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_release_activity);
        publishButton = findViewById(R.id.release_btn);
        recyclerView = findViewById(R.id.recyclerview);
        shareView = findViewById(R.id.dynamic_share);
        loadingView = findViewById(R.id.wdb_loading);
        // Publishing uses OnViewClickListener. onPublishSuccess clears this listener so a finished
        // post cannot be sent again.
        publishButton.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                submitRelease();
            }
        });
        findViewById(R.id.back).setOnClickListener(this);
        // The header view is built with the current seller id and becomes the list header at the
        // end of this method.
        headerView = new ActivityHeaderView(this, AuthorityManager.getQualatorId(this));
        adapter = new ReleasePreviewAdapter();
        // The preview is not editable here, and pull-to-refresh is disabled so the list acts as a
        // static preview.
        adapter.setEditable(false);
        recyclerView.setAdapter(adapter);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        recyclerView.addHeaderView(headerView);
    }


    /**
     * Reads the Serializable "data" extra. The data is applied only when it is non-null and holds
     * at least one activity, so an empty result leaves the current preview as it is. The tag is
     * replaced only when the extra has a non-empty one. onCreate calls this with the launch
     * intent, and onActivityResult calls it with a selection result.
     */
    private void loadReleaseData(Intent intent) {
        ReleaseActivityBean releaseActivityBean = (ReleaseActivityBean) intent.getSerializableExtra("data");
        if (releaseActivityBean != null && releaseActivityBean.activityBeanList != null && releaseActivityBean.activityBeanList.size() > 0) {
            publishType = releaseActivityBean.pulishType;
            if (!TextUtils.isEmpty(releaseActivityBean.feedTag)) {
                headerView.setSelectTagBean(releaseActivityBean.feedTag);
            }
            headerView.setActivityData(releaseActivityBean.activityBeanList, publishType);
            adapter.setNewData(releaseActivityBean.activityBeanList);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                checkExitConfirm();
                break;
            default:
                break;
        }
    }


    /**
     * Asks for confirmation when the adapter has rows or the header has content. The dialog's exit
     * button finishes the activity. With nothing entered, the activity finishes at once. The
     * return value tells onKeyDown whether a dialog was shown.
     */
    private boolean checkExitConfirm() {
        boolean hasData = false;
        if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
            hasData = true;
        }
        boolean needConfirm = hasData || headerView.hasContent();

        if (needConfirm) {
            CommonDialog.newInstance()
                    .setTitleText("确定退出吗")
                    .setBodyText("退出后, 你填写的内容将不会保存")
                    .setLeftButtonText("取消")
                    .setCommonButtonText("退出")
                    .setCommonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showDialog(this);
        } else {
            //没有数据，直接退出
            finish();
        }
        return needConfirm;
    }

    /**
     * Checks for network and for at least one row, shows the loading view and then builds the
     * request for publishType. Types 0 and 1 read only the first row. Type 2 collects every
     * group-buy row.
     */
    private void submitRelease() {
        if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
            ToastManager.appDefaultToast(AppUtil.getAppContext());
        } else if (adapter.getData() == null || adapter.getData().isEmpty()) {
            ToastManager.appDefaultToast(this, "请选择活动");
        } else {
            loadingView.showLoading();
            // Ends up holding the activity id, the full-cut id or the group detail ids' toString.
            // It is sent only as a tracking value.
            String id = "";
            String feedTag = headerView.getTagText();
            if (publishType == 0) {
                AddDiscountRequest addDiscountRequest = new AddDiscountRequest();
                addDiscountRequest.content = headerView.getContent();
                addDiscountRequest.tag = feedTag;
                // If the first row is not a discount item, debug builds show a toast and the
                // method returns before any request or tracking event is sent.
                if (adapter.getData().get(0) != null && adapter.getData().get(0) instanceof DiscountActivityBean.DiscountActivityItem) {
                    DiscountActivityBean.DiscountActivityItem item = (DiscountActivityBean.DiscountActivityItem) adapter.getData().get(0);
                    imageUrl = item.items.get(0).img;
                    // For example, items_cnt of 3 gives "今日3件打折". The share image is the first
                    // goods image of that activity.
                    shareContent = "今日" + item.items_cnt + "件打折";
                    addDiscountRequest.activityId = ((DiscountActivityBean.DiscountActivityItem) adapter.getData().get(0)).id;
                    id = addDiscountRequest.activityId;
                } else {
                    if (BPluginDebugUtil.isDebug()) {
                        ToastManager.appDefaultToast(this, "发布参数错误");
                    }
                    return;
                }
                VapClient.getInstance().addDiscount(addDiscountRequest, new ActivityVapCallback(this) {

                    @Override
                    protected void onActivityResponse(Object object) {
                        handleSuccess((AddFeedSuccessBean) object);
                    }

                    protected void handleSuccess(AddFeedSuccessBean result) {
                        onPublishSuccess(result);

                    }

                    @Override
                    protected void onActivityError(Status status) {
                        showPublishError(status);
                        publishButton.setEnabled(true);
                    }
                });
            } else if (publishType == 1) {
                AddFullCutRequest addFullCutRequest = new AddFullCutRequest();
                addFullCutRequest.content = headerView.getContent();
                addFullCutRequest.tag = feedTag;
                // Same guard as the discount branch, but the first row must be a full-cut item.
                if (adapter.getData().get(0) != null && adapter.getData().get(0) instanceof ReduceActivityBean.ReduceActivityItem) {
                    ReduceActivityBean.ReduceActivityItem item = (ReduceActivityBean.ReduceActivityItem) adapter.getData().get(0);
                    // The full-cut branch takes its share text from the item's reduce result and
                    // leaves imageUrl as it was.
                    shareContent = item.getReduceResult();
                    addFullCutRequest.fullCutId = String.valueOf(((ReduceActivityBean.ReduceActivityItem) adapter.getData().get(0)).fullCutInfo.id);
                    id = addFullCutRequest.fullCutId;
                } else {
                    if (BPluginDebugUtil.isDebug()) {
                        ToastManager.appDefaultToast(this, "发布参数错误");
                    }
                    return;
                }
                VapClient.getInstance().addFullCut(addFullCutRequest, new ActivityVapCallback(this) {
                    @Override
                    protected void onActivityResponse(Object object) {
                        handleSuccess((AddFeedSuccessBean) object);
                    }

                    protected void handleSuccess(AddFeedSuccessBean result) {
                        onPublishSuccess(result);
                    }

                    @Override
                    protected void onActivityError(Status status) {
                        showPublishError(status);
                        publishButton.setEnabled(true);
                    }
                });
            } else if (publishType == 2) {
                AddGrouponRequest addGrouponRequest = new AddGrouponRequest();
                addGrouponRequest.content = headerView.getContent();
                addGrouponRequest.tag = feedTag;
                if (adapter.getData() != null && adapter.getData().get(0) instanceof GroupActivityBean.GroupActivityItem) {

                } else if (BPluginDebugUtil.isDebug()) {
                    ToastManager.appDefaultToast(this, "发布参数错误");
                }
                // Counts every row in the adapter. For example, 4 rows give "4件好货,邀你一起拼团购".
                shareContent = adapter.getData().size() + "件好货,邀你一起拼团购";
                List<GroupActivityBean.GroupActivityItem> groupActivityItems = new ArrayList<>();
                // Only group-buy rows are passed to getGroupnIds. Rows of other types are skipped.
                for (BaseActivityBean bean : adapter.getData()) {
                    if (bean instanceof GroupActivityBean.GroupActivityItem) {
                        groupActivityItems.add((GroupActivityBean.GroupActivityItem) bean);
                    }
                }
                addGrouponRequest.detailIds = GroupActivityBean.getGroupnIds(groupActivityItems);
                id = addGrouponRequest.detailIds.toString();
                VapClient.getInstance().addGroupon(addGrouponRequest, new ActivityVapCallback(this) {
                    @Override
                    protected void onActivityResponse(Object object) {
                        handleSuccess((AddFeedSuccessBean) object);
                    }

                    protected void handleSuccess(AddFeedSuccessBean result) {
                        onPublishSuccess(result);
                    }

                    @Override
                    protected void onActivityError(Status status) {
                        showPublishError(status);
                        publishButton.setEnabled(true);
                    }
                });
            }

            // Tracking events are sent right after the request starts, before any response, so
            // they are recorded whether or not the publish succeeds.
            Map<String, String> params = new HashMap<>();
            params.put("type", "1");
            params.put("tagName", feedTag);
            params.put("share", shareView.getShareType());
            WDUT.commitClickEvent("send_send", params);

            Map<String, String> detailParams = new HashMap<>();
            detailParams.put("actId", id);
            WDUT.commitClickEvent("send_sale_detail ", detailParams);
        }
    }

    /**
     * Hides the loading view, detaches the publish listener and, when a local broadcast manager is
     * available, sends the publish-success action with the default category. With a share option
     * selected and a non-null result, it opens the share dialog. Otherwise it finishes without
     * calling setResult, so the caller sees no RESULT_OK on that path.
     */
    private void onPublishSuccess(final AddFeedSuccessBean result) {
        loadingView.setVisibility(View.GONE);
        publishButton.setOnClickListener(null);
        LocalBroadcastManager manager = AppUtil.getLocalBroadcastManager();
        if (manager != null) {
            Intent intent = new Intent();
            intent.setAction("com.android.action.publish.success");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            manager.sendBroadcast(intent);
        }
        ToastManager.appDefaultToast(this, R.string.wdb_feed_publish_ok);
        if (shareView.hasSelection() && result != null) {
            showShareDialog(result);
        } else {
            finish();
        }
    }

    /**
     * 动态发布成功后弹出分享对话框
     */
    private void showShareDialog(final AddFeedSuccessBean result) {
        // Text comes from the header content, or from shareContent if that is empty. The image
        // comes from imageUrl, or from result.headUrl if that is empty. The link and feed id come
        // from the server result.
        ShareHelper.ShareParams params = new ShareHelper.ShareParams();
        params.title = shareView.getShareTitle();
        String content = !TextUtils.isEmpty(headerView.getContent()) ? headerView.getContent() : shareContent;
        params.content = content;
        params.imageUrl = TextUtils.isEmpty(imageUrl) ? result.headUrl : imageUrl;
        params.linkUrl = result.html5Url;
        params.source = "publish";
        params.feedId = result.feedId;
        params.extra = "";
        shareView.shareWithDefaultTypes(params, new ShareCallback() {
            @Override
            public void onComplete(Object object) {

            }

            @Override
            public void onError(com.tencent.tauth.d error) {

            }

            @Override
            public void onCancel() {

            }

            // Share success, failure and close all end the screen with RESULT_OK. onComplete,
            // onError and onCancel do nothing.
            @Override
            public void onShareSuccess() {
                finishWithResult();
            }

            @Override
            public void onShareFailed() {
                finishWithResult();
            }

            @Override
            public void onShareClosed() {
                finishWithResult();
            }
        });
    }

    /**
     * Bus events lead to the same ending as the share callbacks. The isFinishing check in
     * finishWithResult stops a second setResult and finish when both a callback and an event
     * arrive.
     */
    @WDSubscribe(route = "platform_share_success")
    public void onPlatShareEvent(MessageEvent messageEvent) {
        finishWithResult();
    }

    @WDSubscribe(route = "platform_share_fail")
    public void onPlatShareEventFail(MessageEvent messageEvent) {
        finishWithResult();
    }

    private void finishWithResult() {
        if (!isFinishing()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Hides the loading view and shows the server's description, or "发布失败" when that is empty.
     */
    private void showPublishError(Status status) {
        loadingView.setVisibility(View.GONE);
        String msg = TextUtils.isEmpty(status.getDescription()) ? "发布失败" : status.getDescription();
        ToastManager.appDefaultToast(this, msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event goes to checkExitConfirm. It returns true, consuming the
        // key, when the confirm dialog is shown. Repeated events go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return checkExitConfirm();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are read. The tag result comes from the Serializable "tag" extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_TAGS) {
                FeedSelectTagBean bean = (FeedSelectTagBean) data.getSerializableExtra("tag");
                headerView.setSelectTagBean(bean);
            } else if (requestCode == REQUEST_CODE_SELECT_ACTIVITY) {
                loadReleaseData(data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        MessageBus.getInstance().unregister(this);
        super.onDestroy();
    }

}
