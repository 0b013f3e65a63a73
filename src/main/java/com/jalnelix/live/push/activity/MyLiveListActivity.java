/*
 * Lists the anchor's lives with pull-to-refresh and a scroll listener, and reacts to live exits
 * through an ExitLiveMonitor. The monitor is registered in onCreate and unregistered in onDestroy.
 * On each resume the list either shows the loading layout, whose listener starts loading, or
 * reloads directly, depending on mNeedRefresh. Permission checks, list results and camera
 * permission requests report back through callback classes that get this activity and use its
 * package-private fields. A successful create-live result reloads the list and opens the new live.
 */
package com.jalnelix.live.push.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.compat.permission.PermissionRequest;
import com.jalnelix.live.base.tools.DrawableTinter;
import com.jalnelix.live.base.tools.LiveLoadingLayout;
import com.jalnelix.live.push.LiveEnvProvider;
import com.jalnelix.live.push.R;
import com.jalnelix.live.push.adapter.MyLiveAdapter;
import com.jalnelix.live.push.api.LiveApi;
import com.jalnelix.live.push.bean.req.ReqCheckPermissionBean;
import com.jalnelix.live.push.bean.req.ReqMyLiveBean;
import com.jalnelix.live.push.func.util.LiveLogger;
import com.jalnelix.live.push.func.util.LiveNavigator;
import com.jalnelix.live.push.func.monitor.ExitLiveMonitor;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

/**
 * 我的直播页面
 */
public class MyLiveListActivity extends LiveBaseActivity {

  private Toolbar mToolbar;
  private RecyclerView mRecyclerView;
  ImageView mCreateLiveButton;

  // 下拉刷新
  PtrFrameLayout mPtrLayout;
  TextView mEndText;

  LinearLayoutManager mLayoutManager;

  MyLiveAdapter mLiveAdapter;
  LiveLoadingLayout mLoadingLayout;


  private ExitLiveMonitor mExitMonitor;

  /**
   * 是否直接重新加载直播列表
   */
  boolean mNeedRefresh = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.live_push_activity_mylive_list);

    // Registered here and unregistered in onDestroy; both calls must use the same monitor
    // instance.
    mExitMonitor = ExitLiveMonitor.create(new LiveExitListener(this));
    ExitLiveMonitor.register(this, mExitMonitor);

    initToolbar();
    initViews();
    initList();

  }

  private void initToolbar() {
    mToolbar = findView(R.id.toolbar);
    setSupportActionBar(mToolbar);
    TextView titleView = findView(R.id.tv_title);
    titleView.setTextColor(LiveEnvProvider.getInstance().getThemeColor());
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(true);
      mToolbar.setNavigationIcon(
          DrawableTinter.tint(
              getResources().getDrawable(R.drawable.live_push_icon_back),
              LiveEnvProvider.getInstance().getThemeColor()
          )
      );
      mToolbar.setNavigationOnClickListener(new MyLiveBackClickListener(this));
    }
  }

  private void initViews() {
    mRecyclerView = findView(R.id.recycler_view);
    mCreateLiveButton = findView(R.id.img_create_live);
    mLoadingLayout = findView(R.id.loading_layout);
    mPtrLayout = findView(R.id.ptr_layout);
    mEndText = findView(R.id.tv_is_end);
  }


  /**
   * 初始化列表
   */
  private void initList() {

    // 下拉刷新控件
    final PtrClassicDefaultHeader ptrHeader = new PtrClassicDefaultHeader(this);
    // Pulls move at 1/1.75 of the finger distance, and a refresh starts once the pull reaches 1.2
    // times the header height. The header stays visible while refreshing.
    mPtrLayout.setResistance(1.75f);
    mPtrLayout.setDurationToClose(200);
    mPtrLayout.setRatioOfHeaderHeightToRefresh(1.2f);
    mPtrLayout.setDurationToCloseHeader(1000);
    mPtrLayout.setKeepHeaderWhenRefresh(true);
    // One header object serves both as the pull UI handler and as the header view, so it tracks
    // the pull state it shows.
    mPtrLayout.addPtrUIHandler((PtrUIHandler) ptrHeader);
    mPtrLayout.setHeaderView((View) ptrHeader);
    mPtrLayout.setPtrHandler(new LiveListPtrHandler(this));

    mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    mRecyclerView.setLayoutManager(mLayoutManager);
    mLiveAdapter = new MyLiveAdapter();
    mLiveAdapter.setActivity(this);
    mRecyclerView.setAdapter(mLiveAdapter);

    mRecyclerView.addOnScrollListener(new LiveListScrollListener(this));

    // The create button starts hidden; nothing in this class makes it visible.
    mCreateLiveButton.setVisibility(View.GONE);
    mCreateLiveButton.setOnClickListener(new CreateLiveButtonClickListener(this));

    mLiveAdapter.setLiveActionListener(new LiveListActionListener(this));

  }


  /**
   * 检测当前用户权限
   */
  final void checkPermission() {
    ReqCheckPermissionBean bean = new ReqCheckPermissionBean();
    bean.setAnchorId(LiveEnvProvider.getInstance().getAnchorId());

    // The outcome is handled only in CheckPermissionCallback, which receives this activity.
    LiveApi.getInstance().checkPermission(bean, new CheckPermissionCallback(this, this));
  }

  /**
   * 加载直播列表
   */
  final void loadLiveList() {
    ReqMyLiveBean bean = new ReqMyLiveBean();
    bean.setAnchorId(LiveEnvProvider.getInstance().getAnchorId());
    // The whole list is fetched as one page of 100; no further pages are requested here.
    bean.setPageNum(1);
    bean.setPageSize(100);

    LiveApi.getInstance().queryMyLives(bean, new LiveListCallback(this, this));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // With mNeedRefresh false, the full loading view runs its listener. With it true, the list
    // reloads without that view. Nothing in this class sets it to true.
    if (!mNeedRefresh) {
      mLoadingLayout.showLoading(new LiveListLoadListener(this));
    }
    else {
      loadLiveList();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 100: // 创建直播返回

        if (resultCode == RESULT_OK) {
          // A missing liveId extra becomes 0, and that value is still passed to openLive.
          int liveId = data.getIntExtra("liveId", 0);
          LiveLogger.log("liveId: " + liveId);
          loadLiveList();
          LiveNavigator.openLive(this, liveId, 2);
        }

        break;
      default:
        break;
    }
  }

  /**
   * 请求摄像头权限
   */
  final void requestCameraPermission(String displayName, int errorCode) {

    // Camera, audio and storage are requested together. The listener keeps displayName and
    // errorCode for its result handling.
    PermissionRequest.with(this).permission(Manifest.permission.CAMERA).permission(Manifest.permission.RECORD_AUDIO)
        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .listener(new CameraPermissionListener(this, displayName, errorCode)).request();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The adapter is released before the exit monitor is unregistered.
    mLiveAdapter.release();
    ExitLiveMonitor.unregister(this, mExitMonitor);
  }

}
