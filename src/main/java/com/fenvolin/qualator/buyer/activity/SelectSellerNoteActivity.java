/*
 * Lists the seller's shop notes, lets one be picked and publishes it as a feed item. Non-seller
 * accounts are sent home and the screen closes before any views are set. Notes load through
 * VapClient in pages of 32, and a note id passed in mParams is moved to the top of each loaded
 * page. The adapter is given the publish button, and whatever ShopOwnerNoteItem sits in the
 * button's tag is what publishNote sends; pull-down clears that tag. A successful publish sends a
 * local broadcast and finishes the activity, while failures dismiss the dialog and toast.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.SellerNoteAdapter;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.feed.AddSellerNoteBean;
import com.fenvolin.qualator.buyer.model.feed.ShopOwnerNoteItem;
import com.fenvolin.qualator.buyer.request.GetSellerNoteRequest;
import com.fenvolin.qualator.buyer.request.PublishSellerNoteRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.HomeFollowMsgNotice;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;
import com.qualator.android.lib.navcpt.NavAuth;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择商家笔记界面
 */

@NavAuth
public class SelectSellerNoteActivity extends DefaultActivity implements LoadingInfoView.RefreshListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullAndAutoLoadListView listView;//列表数据
    private LoadingInfoView loadingView;//加载loadingView
    private LoadingDialog loadingDialog;//发送笔记loading动画
    private SellerNoteAdapter adapter;
    private TextView publishButton;//发布按钮
    private HomeFollowMsgNotice noticeView;//通知

    /**
     * -1 means no note to raise; moveNoteToTop treats 0 the same way.
     */
    private long noteId = -1;
    /**
     * Next page to request; set back to 1 by a refreshed result and raised after each non-empty
     * page.
     */
    private int pageIndex = 1;//请求列表的页码数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so the early return skips all view setup.
        if (!AuthorityManager.isQualatorSeller(AppUtil.getAppContext()) && !isFinishing()) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(),"请登录开店账号发布动态");
            WDBRoute.homeTop(AppUtil.getAppContext(), "home");
            finish();
            return;
        }
        setContentView(R.layout.wdb_seller_note_list);
        findViewById(R.id.back).setOnClickListener(mBackListener);
        ((TextView) findViewById(R.id.title)).setText("笔记列表");
        loadingView = findViewById(R.id.loadinginfoview);
        listView = findViewById(R.id.listview);
        this.publishButton = findViewById(R.id.publishbutton);
        noticeView = findViewById(R.id.notice);

        listView.setOnRefreshListener(this);
        loadingView.setRefreshListener(this);

        //获取最上面笔记的ID
        if (mParams != null){
            try{
                // An absent or non-numeric value makes Long.parseLong throw, which is ignored and
                // leaves noteId at -1.
                noteId = Long.parseLong(mParams.get("noteId"));
            }catch (Exception e){}
        }

        adapter = new SellerNoteAdapter(this, noteId);
        listView.setAdapter(adapter);
        adapter.setPublishButton(this.publishButton);
        listView.setRefreshing(false);//第一个进入的时候就获取数据

        this.publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publishNote();
            }
        });
    }

    private void publishNote() {
        if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
            ToastManager.appDefaultToast(this, getResources().getString(R.string.wdb_network_disable));
            return;
        }
        // Only a ShopOwnerNoteItem tag leads to a publish; with a null tag the tap does nothing.
        Object tag = publishButton.getTag();
        if (tag instanceof ShopOwnerNoteItem) {
            try {
                ShopOwnerNoteItem noteItem = ((ShopOwnerNoteItem) tag);
                PublishSellerNoteRequest addSellerNoteRequest = new PublishSellerNoteRequest();
                addSellerNoteRequest.setSellerNoteId(String.valueOf(noteItem.id));
                addSellerNoteRequest.setContent(noteItem.summary);
                addSellerNoteRequest.setFaceImg(noteItem.face_img);
                addSellerNoteRequest.setTitle(noteItem.title);
                VapClient.getInstance().addSellerNote(addSellerNoteRequest, new ActivityVapCallback(this){

                    @Override
                    protected void onActivityResponse(Object o) {
                        handlePublish((AddSellerNoteBean) o);
                    }

                    protected void handlePublish(AddSellerNoteBean result) {
                        onPublishResult(result);
                    }

                    @Override
                    protected void onActivityError(Status status) {
                        onPublishError(status);
                    }
                });
                // The dialog appears after the request is sent; the error callback or a failed
                // result dismisses it, and success finishes the activity.
                showPublishingDialog(getString(R.string.wdb_feed_publishing));

                Map<String, String> params = new HashMap<>();
                params.put("diaryId", String.valueOf(((ShopOwnerNoteItem) tag).id));
                WDUT.commitClickEvent("send_diary_send", params);
            } catch (Exception e) {
                logger.e("publish feed error", e);
                dismissDialog();
                ToastManager.appDefaultToast(this, R.string.wdb_feed_publish_fail);
            }

        }
    }

    /**
     * 显示发布Dialog
     *
     * @param content
     */
    private void showPublishingDialog(String content) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showMessage(content);
    }

    /**
     * 关闭发布Dialog
     */
    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Mode 1 asks for page 1, mode 2 for pageIndex; the full-screen loader appears only when
     * nothing is listed yet.
     */
    public void loadData(final int mode) {
        if (adapter == null || adapter.getCount() == 0) {
            showLoadingState();
        }
        int page = this.pageIndex;
        if (mode == 1) {
            page = 1;
        }
        GetSellerNoteRequest releaseSellerNoteRequest = new GetSellerNoteRequest();
        releaseSellerNoteRequest.setLimit(32);
        releaseSellerNoteRequest.setPage(page);
        VapClient.getInstance().getShopDiary(releaseSellerNoteRequest, new ActivityVapCallback(this){
            @Override
            protected void onActivityResponse(Object o) {
                handleNotes((List<ShopOwnerNoteItem>) o);
            }

            protected void handleNotes(List<ShopOwnerNoteItem> result) {
                //把最近选择的笔记移到最上面
                onNotesLoaded(mode, moveNoteToTop(result, mode));
            }

            @Override
            protected void onActivityError(Status status) {
                onLoadError(mode, status);
            }
        });
    }

    /**
     * 将最近选择的笔记移动到列表最上面
     *
     * @param data 列表数据
     * @param mode 当前刷新模式，是刷新模式则弹出Toast提示
     */
    private List<ShopOwnerNoteItem> moveNoteToTop(List<ShopOwnerNoteItem> data, int mode) {
        // Moves the matching note to index 0 in the same list; ids 5, 9, 12 with noteId 12 become
        // 12, 5, 9.
        if (noteId != 0 && noteId != -1 && data != null && !data.isEmpty()) {
            // 去掉空元素
            data.removeAll(Collections.singleton(null));
            boolean outed = false;
            //遍历数据源是否有最近发布过的动态
            for (ShopOwnerNoteItem item : data) {
                if (item.getId() == noteId) {
                    outed = true;
                    // The break right after remove and add stops the for-each iterator from moving
                    // on over the changed list.
                    data.remove(item);
                    data.add(0, item);
                    break;
                }
            }
            //列表中没有该笔记时弹出提示
            if (!outed && mode == 1) {
                // Only a refreshed first page without the note shows the hint; load-more pages
                // without it stay silent.
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "笔记在后面，请上滑查看 ");
            }
        }
        return data;
    }

    @Override
    public void onRefresh() {
        // Retry from the loading view restarts the list refresh, the same call onCreate uses for
        // the first load.
        listView.onRefreshComplete();
        listView.setRefreshing(false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The selection and tag are cleared before reloading, so after a refresh nothing is
        // publishable until a note is picked again.
        adapter.setSelectedIndex(-1);
        publishButton.setTag(null);
        loadData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(2);
    }

    private void onNotesLoaded(int mode, List<ShopOwnerNoteItem> data) {
        // Content is shown when the new page has rows, or on a load-more when the old list has
        // rows. The empty state appears when a refresh, or a load with nothing listed, is empty.
        if (((mode != 1 && adapter != null && adapter.getCount() != 0) ||
                (data != null && data.size() != 0))) {
            // 判断是否首次展示，如果是就显示公告
            if (FileUtil.loadBoolean(this, "seller_note_notice", true)) {
                // The notice shows while the stored flag is still true, and the flag is then saved
                // false so it is not shown again.
                noticeView.showNotice("你在好货铺店长版发布笔记后，会自动在好货铺同步生成笔记动态", true);
                FileUtil.saveBoolean(this, "seller_note_notice", false);
            }
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // A refresh replaces the data and resets pageIndex to 1, which the increment below
            // raises to 2 when rows came back.
            if (mode == 1) {
                pageIndex = 1;
                adapter.setData(data);
                listView.setSelection(0);
            } else if (mode == 2) {
                adapter.appendData(data);
            }

            if (data != null && data.size() != 0) {
                listView.onRefreshComplete();
                pageIndex++;
            } else {
                // An empty later page ends paging.
                listView.onNoMoreData();
            }

            // 显示发布按钮
            publishButton.setVisibility(View.VISIBLE);
            // A set tag means a note is picked, and the button takes one colour; with no tag it
            // takes the other.
            if (this.publishButton.getTag() != null) {
                this.publishButton.setBackgroundColor(Color.parseColor("#f73b3c"));
            } else {
                this.publishButton.setBackgroundColor(Color.parseColor("#b3b3b3"));
            }
        } else {
            showEmptyState();
        }
    }

    private void onPublishResult(AddSellerNoteBean result) {
        // A result counts as success only with both feedId and html5Url non-empty; anything else
        // is handled as a failure.
        if (result != null && !TextUtils.isEmpty(result.feedId) && !TextUtils.isEmpty(result.html5Url)) {
            LocalBroadcastManager localBroadcastManager = AppUtil.getLocalBroadcastManager();
            if (localBroadcastManager != null) {
                //发送发布成功广播
                Intent statusBroadcastIntent = new Intent();
                // The publish-success action goes out as a local broadcast with the default
                // category, sent only when a LocalBroadcastManager is available.
                statusBroadcastIntent.setAction("com.android.action.publish.success");
                statusBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localBroadcastManager.sendBroadcast(statusBroadcastIntent);
            }

            finish();
            ToastManager.appDefaultToast(this, R.string.wdb_feed_publish_ok);
        } else {
            dismissDialog();
            ToastManager.appDefaultToast(this, "店长笔记发布失败");
        }
    }

    private void onPublishError(Status status) {
        // The server's status description is shown as the toast text.
        String msg = status.getDescription();
        ToastManager.appDefaultToast(AppUtil.getAppContext(), msg);
        dismissDialog();
    }

    private void onLoadError(int mode, Status status) {
        // The error page replaces the list only when nothing is listed; otherwise the rows stay
        // and the widget is told whether a refresh or a load-more failed.
        if (adapter == null || adapter.getCount() == 0) {
            showErrorState(status);
        } else {
            ToastManager.appDefaultToast(this, status);
            if (listView != null) {
                if (mode == 1) {
                    listView.onRefreshComplete();
                } else {
                    listView.onLoadMoreFailed();
                }
            }
        }
    }

    private void showLoadingState() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    /**
     * The empty and error states hide the list and reuse the loading view to show their message.
     */
    private void showEmptyState() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoNotesMessage("暂无店长笔记\n赶快去好货铺发表一篇吧");
    }

    private void showErrorState(Status status) {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(status);
    }

}
