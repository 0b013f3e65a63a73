/*
 * Shows the logged-in user's blocked contacts in a pull-to-refresh list with swipeable rows.
 * onCreate finishes at once for a logged-out user; otherwise it builds the views and calls
 * loadShieldList. loadShieldList fetches the list through AresService.getShieldingList and hands a
 * successful reply to showShieldList. The loading layout switches between loading, normal, empty
 * and error states, and both its retry button and a pull-down reload the list. The finish and
 * start-activity overrides report navigation to ActivityStore.
 */
package com.jalnelix.android.wdb.im.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.AresService;
import com.jalnelix.android.wdb.im.thor.model.BlockListResponse;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

import melrelor.chat.BlockContactAdapter;

/**
 * 屏蔽列表页面
 */
@NavAuth
public class IMBlockListActivity extends DefaultActivity implements WDLoadingLayout.OnRetryListener,OnRefreshListener,BlockContactAdapter.EmptyListener {

    private CommonTitlebar titleBar;
    protected WDLoadingLayout loadingLayout;
    protected WdRecyclerView recyclerView;
    protected BlockContactAdapter adapter;
    /**
     * Null until showNoMoreFooter first needs it, then inflated once and reused on every later
     * refresh.
     */
    protected TextView noMoreDataFootView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning before setContentView leaves every view field null, so nothing after this
        // check may run for a logged-out user.
        if (!AuthorityManager.isLogin(this)) {
            finish();
            return;
        }
        setContentView(R.layout.wdb_im_activity_im_block_list);
        initViews();
        // Passing true shows the full-page loading state for the first fetch.
        loadShieldList(true);
    }

    private void initViews() {
        titleBar = findViewById(R.id.titlebar);
        loadingLayout = findViewById(R.id.wdb_loading_view);
        recyclerView = findViewById(R.id.recyclerview);
        loadingLayout.setOnRetryListener(this);

        // The adapter receives this activity, which implements BlockContactAdapter.EmptyListener.
        adapter = new BlockContactAdapter(this);
        // In the swipe library's Single mode, only one row can stay swiped open at a time.
        adapter.setMode(Attributes.Mode.Single);

        recyclerView.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        recyclerView.setAdapter(adapter);
        // Only pull-down is enabled; getShieldingList takes no page parameter, so there is nothing
        // to load on pull-up.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_START);
        recyclerView.setOnRefreshListener(this);

        LinearLayoutItemDecoration itemDecoration = new LinearLayoutItemDecoration(this);
        itemDecoration.setColor(Color.parseColor("#eeeeee"));
        itemDecoration.setDivideHeight(1);
        // Dividers start 66dp from the left edge, converted to pixels for the current screen
        // density.
        itemDecoration.setLeftMargin((int) DestinyUtil.dpToPx(this, 66));

        // Removing the default decoration first leaves the custom divider as the only one drawn.
        recyclerView.removeDefaultItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);

        titleBar.setTitleBarBg(getResources().getColor(R.color.wdb_im_white));
        titleBar.setDivider(8);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, not only at creation, so the IM session is
        // checked whenever the page becomes visible.
        IMSessionManager.getInstance().checkOrConnect(true);
    }

    private void loadShieldList(boolean isFullRefersh){

        // Pull-down passes false, so the list stays visible while only the pull indicator shows
        // progress.
        if(isFullRefersh){
            loadingLayout.showLoading();
        }

        ThorManager.getInstance().getService(AresService.class).getShieldingList(new ThorCallback<BlockListResponse>() {
            @Override
            public void onSuccess(ThorStatus status, BlockListResponse blockListResponse) {
                onShieldListResponse(status, blockListResponse);
            }

            public void onShieldListResponse(ThorStatus status, BlockListResponse blockListResponse) {
                // The reply is asynchronous and may arrive after the activity has begun finishing;
                // returning here avoids updating views that are closing.
                if (isFinishing()) {
                    return;
                }
                showShieldList(blockListResponse);
            }

            @Override
            public void onFailure(ThorException exception) {
                // Ends the pull indicator before showing the error, so a failed pull-down does not
                // leave it spinning.
                recyclerView.onRefreshComplete();
                showErrorMessage(exception.getDescription());
            }
        });
    }

    private void showErrorMessage(String message){
        loadingLayout.showError(message);
    }

    private void showShieldList(BlockListResponse response){
        // Every successful load ends here, so the loading overlay and the pull indicator are both
        // cleared before the rows change.
        loadingLayout.showNormal();
        recyclerView.onRefreshComplete();
        boolean isEmptyData = (response == null) || response.shieldRelation == null || response.shieldRelation.isEmpty();
        // An empty reply clears rows already shown and shows the empty state.
        if(isEmptyData){
            adapter.setNewData(null);
            adapter.removeAllFooterView();
            onEmpty();
        }else{
            adapter.setNewData(response.shieldRelation);
            // The footer is added only when rows exist, so an empty list shows the empty message
            // without it.
            showNoMoreFooter();
        }
    }

    @Override
    public void onPullDownToRefresh() {
        loadShieldList(false);
    }

    @Override
    public void onPullUpToRefresh() {

    }

    private void showNoMoreFooter(){
        if(noMoreDataFootView == null) {
            noMoreDataFootView = (TextView) LayoutInflater.from(this).inflate(R.layout.wdb_im_view_no_more_data_footview, null);
        }
        // Removing before adding keeps a single copy of the footer however many refreshes succeed.
        recyclerView.removeFooterView(noMoreDataFootView);
        recyclerView.addFooterView(noMoreDataFootView);
    }

    @Override
    public void onEmpty() {
        // Called by showShieldList for an empty reply, and also the EmptyListener method this
        // activity implements for BlockContactAdapter.
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.empty().setErrorContent("暂无屏蔽的联系人"));
    }

    @Override
    public void onRetry(Object target) {
        // Retrying from the error view reloads with the full-page loading state, just as the first
        // fetch does.
        loadShieldList(true);
    }

    @Override
    public void finish() {
        // Reports to ActivityStore before the activity actually finishes; this also runs on the
        // logged-out path in onCreate.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Recorded only after super has started the activities.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before super here, because the method returns the super call's result directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
