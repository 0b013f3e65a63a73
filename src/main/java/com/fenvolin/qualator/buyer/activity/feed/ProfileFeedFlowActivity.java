/*
 * Shows one author's profile header and a paged feed list, picking the author from route params or
 * the intent and fetching 10 items per page from one of two remote endpoints depending on whether
 * the author is the logged-in user. Refresh, retry, load-more and login changes all funnel into
 * loadFeeds, whose callbacks return through handleFeedsResult or handleFeedsError to fill the
 * header, the adapter and the loading/empty/error view. A collect button flips the shop's favorite
 * state locally at once, while a cursor loader over the collect-shop table, alive only between
 * onStart and onStop, reconciles that state with stored records. userInfo and page are shared by
 * all of these paths.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.activity.base.BaseActivity;
import com.fenvolin.qualator.buyer.adapter.FeedAdapter;
import com.fenvolin.qualator.buyer.router.FeedEventTracker;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.loader.FeedLoaderCallbacks;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.FeedFlowUserInfo;
import com.fenvolin.qualator.buyer.model.shop.CollectShopRecordBean;
import com.fenvolin.qualator.buyer.model.userfeeds.GetFeedProviderDO;
import com.fenvolin.qualator.buyer.model.userfeeds.ReqGetUserFeedsParam;
import com.fenvolin.qualator.buyer.model.userfeeds.ReqGetUserMineFeedsParam;
import com.fenvolin.qualator.buyer.model.userfeeds.RespGetUserFeedsResult;
import com.fenvolin.qualator.buyer.model.userfeeds.UserInfoInUserFeeds;
import com.fenvolin.qualator.buyer.provider.ProviderContract;
import com.fenvolin.qualator.buyer.provider.FeedQuery;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.util.DbValueCodec;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.CommonTitlebar;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.lib.pulltorefresh.base.PullToRefresh;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileFeedFlowActivity extends BaseActivity implements
        View.OnClickListener, FeedAdapter.Listener, LoadingInfoView.OnRetryListener, PullToRefresh.OnRefreshListener {

    private CommonTitlebar titleBar;
    private LoadingInfoView loadingView;
    private WdRecyclerView recyclerView;
    private View headerView;

    private WdImageView avatarView;
    private TextView usernameView;
    private Button goToShopButton;
    private Button collectButton;
    private TextView titleView;

    /**
     * Created once in onCreate; most methods still null-check it before touching its data count.
     */
    FeedAdapter feedAdapter;
    private String authorId;
    /**
     * Next page for load-more; only meaningful after a first successful refresh, which leaves it
     * at 2.
     */
    int page = 1;
    /**
     * Header state for the shown author, filled on refresh results and mutated by collect toggles
     * and loader updates.
     */
    private FeedFlowUserInfo userInfo = new FeedFlowUserInfo();

    protected Handler loginHandler = new ProfileHandler(this, Looper.getMainLooper());

    private static final int LOADER_COLLECT_STATUS_CHANGED = 202;
    /**
     * Set in onCreate and cleared in the first onResume so that the refresh already started in
     * onCreate is not repeated by onResume.
     */
    private boolean initialLoad = false;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局文件
        this.setContentView(R.layout.wdb_profile_layout);
        // Route params, when present, override the intent extra, with "id" taking priority over
        // "author_id".
        authorId = getIntent().getStringExtra("author_id");
        this.initialLoad = true;

        if (params != null) {
            authorId = params.get("id");
            if (TextUtils.isEmpty(authorId)) {
                authorId = params.get("author_id");
            }
        }

        // 初始化UI
        recyclerView = this.findViewById(R.id.recyclerview);
        // The header is inflated without a parent because the recycler view hosts it through
        // addHeaderView below.
        this.headerView = View.inflate(this, R.layout.wdb_profile_header_layout, null);
        loadingView = this.findViewById(R.id.loading);
        usernameView = this.headerView.findViewById(R.id.wdb_username);
        avatarView = this.headerView.findViewById(R.id.wdb_avatar_icon);
        goToShopButton = this.headerView.findViewById(R.id.wdb_goto_shop);
        collectButton = this.headerView.findViewById(R.id.wdb_collect_shop);
        titleView = this.findViewById(R.id.title);
        titleBar = this.findViewById(R.id.title_bar);
        // Replaces the view found by id with the title bar's own title view, so onResume writes
        // into the bar.
        titleView = titleBar.getTitleView();
        if (feedAdapter == null) {
            feedAdapter = new FeedAdapter(this,3);
            feedAdapter.setListener(this);
        }
        recyclerView.setRecyclerAdapter(feedAdapter);
        recyclerView.setOnRefreshListener(this);
        recyclerView.addHeaderView(this.headerView);
        loadingView.setOnRetryListener(this);
        goToShopButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);

        recyclerView.setOnTouchListener(new FeedListTouchListener(this));
        // 初始化状态
        recyclerView.setVisibility(View.GONE);

        // The list stays hidden until handleFeedsResult has data; a failure or empty result
        // instead shows the loading view's error or no-data state.
        this.recyclerView.autoRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-evaluated on every resume because the logged-in user can change while the screen is
        // in the background.
        if (TextUtils.equals(authorId, AccountStore.getCurrentUserId(this))) {
            titleView.setText(R.string.wdb_my_feeds);
            goToShopButton.setText(R.string.wdb_my_shop);
        }
        else {
            titleView.setText(R.string.wdb_his_feeds);
            goToShopButton.setText(R.string.wdb_his_shop);
        }

        // Reloads only when nothing is shown yet, e.g. after a previous load failed, and never on
        // the resume that directly follows onCreate.
        if (!this.initialLoad && (this.feedAdapter == null || this.feedAdapter.getDataCount() == 0)) {
            this.refreshFeeds();
        }
        this.initialLoad = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void commitExitEvent() {
        // Sets the uncollected label and unselected state, with the favorite count appended by
        // buildCollectLabel.
        collectButton.setText(buildCollectLabel(getResources().getText(R.string.wdb_collect)));
        collectButton.setSelected(false);
    }

    private void showCollected() {
        collectButton.setText(buildCollectLabel(getResources().getText(R.string.wdb_collected)));
        collectButton.setSelected(true);
    }

    /**
     * Appends the favorite count in parentheses only when it is positive: a count of 0 yields just
     * the label, while 12 yields the label followed by "(", the formatted 12 and ")".
     */
    private String buildCollectLabel(CharSequence text) {
        StringBuilder sb = new StringBuilder(text);
        if (this.userInfo != null) {
            int num = this.userInfo.favoriteCount;
            if (num > 0) {
                sb.append("(").append(NumberFormatUtil.formatCount(num)).append(")");
            }
        }
        return sb.toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both loaders are created here and destroyed in onStop, so feed-cache and collect-status
        // updates are only delivered while the screen is started.
        getSupportLoaderManager().initLoader(101, null, new FeedLoaderCallbacks(new FeedQuery(),
                this, feedAdapter, recyclerView));

        getSupportLoaderManager().initLoader(LOADER_COLLECT_STATUS_CHANGED, null, new CollectStatusLoaderCallbacks());
    }

    @Override
    protected void onStop() {
        super.onStop();
        getSupportLoaderManager().destroyLoader(101);
        getSupportLoaderManager().destroyLoader(LOADER_COLLECT_STATUS_CHANGED);
    }

    @Override
    public void onRefresh() {
        this.refreshFeeds();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wdb_goto_shop:
                openShop(userInfo);
                break;
            case R.id.wdb_collect_shop:
                // 收藏
                toggleCollect(userInfo);
                break;
        }
    }

    @Override
    protected void handleLoginStatus(LoginStatusNotificationCenter.STATUS status) {
        super.handleLoginStatus(status);
        // The endpoint and the collect state depend on who is logged in, so existing items are
        // dropped and a fresh load is started.
        if (feedAdapter != null) {
            this.feedAdapter.clearData();
            this.recyclerView.autoRefresh();
        }
    }

    private void loadNextPage() {
        this.loadFeeds(2);
    }

    /*package*/ final void refreshFeeds() {
        this.loadFeeds(1);
    }

    /**
     * loadType 1 is a refresh that always asks for page 1; loadType 2 is a load-more that asks for
     * the stored page. The local page shadows the field so a refresh does not reset the field
     * before a result arrives.
     */
    private void loadFeeds(int loadType) {
        // The full-screen loading state is used only when the list is empty; otherwise the
        // pull-to-refresh indicators show progress.
        if (feedAdapter == null || feedAdapter.getDataCount() == 0) {
            this.showLoading();
        }
        int page = this.page;
        if (loadType == 1) {
            page = 1;
        }
        // The user's own feed goes through a separate endpoint that takes no author id; any other
        // author is requested with both the author id and the viewer's user id.
        if(TextUtils.equals(authorId, AccountStore.getCurrentUserId(this))){
            ReqGetUserMineFeedsParam param = new ReqGetUserMineFeedsParam();
            param.setPage(page);
            // The page size of 10 also drives the "no more" check in handleFeedsResult.
            param.setLimit(10);
            VapService.getAresServer().feedGetUserMineFeed(param, new MineFeedsCallback(this, this, loadType));
        }
        else {
            ReqGetUserFeedsParam param = new ReqGetUserFeedsParam();
            param.setPage(page);
            param.setLimit(10);
            param.setAuthorId(authorId);
            param.setUserId(AccountStore.getUserId(this));
            VapService.getAresServer().feedGetUserFeed(param, new UserFeedsCallback(this, this, loadType));
        }
    }

    /**
     * Applies a page result: fills the header on refreshes, then either shows the empty state or
     * merges items into the adapter and advances page. A null result changes nothing.
     */
    void handleFeedsResult(RespGetUserFeedsResult result, int type) {
        if (result != null) {
            List<BaseFeedBean> list = RespGetUserFeedsResult.parseFeedList(result);
            GetFeedProviderDO author = result.getAuthorInfo();
            UserInfoInUserFeeds owner = result.getUserInfo();
            // The header is filled only on a refresh, which always requests page 1.
            if (author != null && type == 1) {
                this.userInfo.name = author.authorName;
                this.userInfo.profileImg = author.authorLogo;
                this.userInfo.isEditor = author.editor;
                this.userInfo.shopId = author.shopId;
                this.userInfo.favoriteCount = author.favedNum;
                // The shop id is copied into qualaTorId too; the collect requests use qualaTorId
                // while the loader matches on either field.
                this.userInfo.qualaTorId = author.shopId;
                this.userInfo.isFavorite = owner.isCollectShop;
                if (!TextUtils.isEmpty(userInfo.name)) {
                    usernameView.setText(this.userInfo.name);
                } else {
                    usernameView.setText("未命名");
                }

                if (!TextUtils.isEmpty(userInfo.profileImg)) {
                    ImageFetcher.loadImage(avatarView, userInfo.profileImg);
                }

                // Editors get no collect or shop buttons, and the whole button area is hidden when
                // present in the layout.
                if (!this.userInfo.isEditor) {
                    collectButton.setVisibility(View.VISIBLE);
                    goToShopButton.setVisibility(View.VISIBLE);
                    // The shop button is hidden when the author has no shop id, since openShop
                    // would have nothing to open.
                    if (TextUtils.isEmpty(this.userInfo.shopId)) {
                        goToShopButton.setVisibility(View.GONE);
                    } else {
                        goToShopButton.setVisibility(View.VISIBLE);
                    }

                    if (this.userInfo.isFavorite) {
                        showCollected();
                    } else {
                        commitExitEvent();
                    }
                } else {
                    collectButton.setVisibility(View.GONE);
                    goToShopButton.setVisibility(View.GONE);
                    View areaBtn = headerView.findViewById(R.id.wdb_btn_area);
                    if (areaBtn != null) {
                        areaBtn.setVisibility(View.GONE);
                    }
                }

                // Calling initLoader with the existing id reuses the loader; if it already holds a
                // cursor, it is delivered again so the freshly loaded header is checked against
                // stored collect records.
                if (!isFinishing()) {
                    getSupportLoaderManager().initLoader(LOADER_COLLECT_STATUS_CHANGED, null, new CollectStatusLoaderCallbacks());
                }
            }

            // The empty view is chosen only when nothing is shown and nothing arrived; an empty
            // load-more page on a filled list keeps the list.
            if ((this.feedAdapter == null || this.feedAdapter.getDataCount() == 0) && (list == null || list.size() == 0)) {
                this.showEmpty();
            } else {
                // A refresh replaces existing items rather than appending to them.
                if (this.feedAdapter != null && type == 1) {
                    this.feedAdapter.clearData();
                }
                if (list != null && list.size() > 0) {
                    this.feedAdapter.addData(list);
                }
                this.feedAdapter.setRefreshTime(String.valueOf(System.currentTimeMillis()));
                if (type == 1) {
                    recyclerView.refreshComplete();
                    if (this.feedAdapter != null && this.feedAdapter.getDataCount() > 0) {
                        recyclerView.setSelection(0);
                        // Fewer than 10 items after a refresh means the first page was not full,
                        // so no further page is offered; e.g. a refresh returning 7 items ends
                        // paging at once.
                        if (this.feedAdapter.getDataCount() < 10) {
                            recyclerView.showNoMore();
                        }
                    }
                    // Reset then incremented below, so after a refresh page is 2; each load-more
                    // then advances it by one, including one that returns no items.
                    page = 1;
                } else if (type == 2) {
                    // A non-empty load-more page re-enables loading; an empty or null page ends
                    // paging.
                    if (list != null && (list == null || list.size() > 0)) {
                        recyclerView.loadMoreComplete();
                    } else {
                        recyclerView.showNoMore();
                    }
                }
                page++;
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With nothing shown, the error replaces the list with a retry-able status view; with items
     * shown, only a toast appears and the relevant indicator is stopped.
     */
    void handleFeedsError(Status status, int loadType) {
        if (this.feedAdapter == null || this.feedAdapter.getDataCount() == 0) {
            this.showError(status);
        } else {
            AppUtil.appDefaultToast(status);
            if (loadType == 1) {
                recyclerView.refreshComplete();
                if (this.feedAdapter != null && this.feedAdapter.getDataCount() > 0) {
                    recyclerView.setSelection(0);
                }
            } else if (loadType == 2) {
                // A failed load-more stops further paging rather than retrying automatically.
                recyclerView.showNoMore();
            }
        }
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
    }

    /**
     * Invoked by the adapter listener when it reports no data; both pull indicators are stopped so
     * neither stays spinning behind the empty view.
     */
    @Override
    public void onEmptyData() {
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
        this.showEmpty();
    }

    private void showError(Status status) {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showStatus(status);
    }

    /**
     * Does nothing when userInfo is null; otherwise logs a click with the shop id and dispatches a
     * shop route with a fixed request id.
     */
    private void openShop(FeedFlowUserInfo userInfo) {
        if (userInfo != null) {
            Map<String,String> event = new HashMap<>();
            event.put("shopId",userInfo.shopId);
            WDUT.commitClickEvent("TX_shop", event);

            Map<String,String> params = new HashMap<>();
            params.put("shop_id", userInfo.shopId);
            params.put("reqID", "FEEDUSER");
            FeedEventTracker.dispatch(this, params);
        }
    }

    /**
     * Requires login first; the login check is handed loginHandler and this method simply returns
     * when it fails. The toggle is applied locally without waiting for the server, using
     * qualaTorId for both collect and cancel requests.
     */
    private void toggleCollect(FeedFlowUserInfo userInfo) {
        if (!AppUtil.checkLogin(this, loginHandler)) {
            return;
        }
        if (userInfo != null) {
            if (!userInfo.isFavorite) {
                UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
                request.shopId = userInfo.qualaTorId;
                SyveVanControlCenter.getInstance().collectShop(request, null, false);
                // showCollected runs before the count changes, so the label is rebuilt after the
                // increment; e.g. a count of 5 becomes 6 and the button shows the collected label
                // with 6.
                showCollected();

                // 不等待服务器数据返回，直接显示为已收藏
                userInfo.isFavorite = true;
                userInfo.favoriteCount++;
                this.collectButton.setText(buildCollectLabel(getResources().getText(R.string.wdb_collected)));
            } else {
                SyveVanControlCenter.getInstance().cancelSyveVan(userInfo.qualaTorId, null);
                commitExitEvent();

                // 不等待服务器数据返回，直接显示为未收藏状态
                userInfo.isFavorite = false;
                // The count can go below zero in memory, but buildCollectLabel hides the number
                // whenever it is not positive.
                userInfo.favoriteCount--;
                this.collectButton.setText(buildCollectLabel(getResources().getText(R.string.wdb_collect)));
            }

            // The click is logged for either direction, after the local state has changed.
            Map<String,String> event = new HashMap<String,String>();
            event.put("shopId", userInfo.qualaTorId);
            WDUT.commitClickEvent("TX_shoucang", event);
        } else {
            AppUtil.makeToast(this, "操作失败", Toast.LENGTH_SHORT).show();
        }
    }

    private class CollectStatusLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Only LOADER_COLLECT_STATUS_CHANGED is handled; any other id yields a null loader.
            Loader<Cursor> loader = null;
            switch (id) {
                case LOADER_COLLECT_STATUS_CHANGED:
                    String[] projection = {"shop_id", "user_id", "status"};
                    loader = new CursorLoader(AppUtil.getAppContext(), ProviderContract.CollectShop.CONTENT_URI, projection,
                            null, null, null);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            handleCollectStatus(loader, data);

        }

        /**
         * Reads every collect-shop row, decodes shop and user ids, and applies the first record
         * belonging to the current user and the shown shop. Any exception while reading is printed
         * and leaves the header unchanged.
         */
        public void handleCollectStatus(Loader<Cursor> loader, Cursor data) {
            try {
                if (data != null && !isFinishing()) {
                    // userInfo.shopId must be filled before anything matches, so records delivered
                    // before the first refresh result are effectively ignored.
                    if (feedAdapter != null && userInfo != null) {
                        List<CollectShopRecordBean> cObjList = new ArrayList<CollectShopRecordBean>();
                        CollectShopRecordBean cObj;
                        String userId = AccountStore.getCurrentUserId(AppUtil.getAppContext());
                        // A re-delivered cursor may not be positioned before its first row, so it
                        // is reset before iterating.
                        data.moveToPosition(-1);
                        while (data.moveToNext()) {
                            cObj = new CollectShopRecordBean();
                            cObj.shopId = data.getString(data.getColumnIndex("shop_id"));
                            cObj.shopId = DbValueCodec.decode(cObj.shopId);
                            cObj.userId = data.getString(data.getColumnIndex("user_id"));
                            cObj.userId = DbValueCodec.decode(cObj.userId);
                            cObj.status = data.getInt(data.getColumnIndex("status"));
                            cObjList.add(cObj);
                        }

                        // 只处理第一条与当前店铺和当前用户匹配的记录
                        for (CollectShopRecordBean obj : cObjList) {
                            if(!TextUtils.isEmpty(obj.shopId)
                                    && !TextUtils.isEmpty(userInfo.shopId)
                                    && (TextUtils.equals(obj.shopId,userInfo.qualaTorId)
                                    || TextUtils.equals(obj.shopId,userInfo.shopId))
                                    && TextUtils.equals(userId, obj.userId)) {
                                boolean collectStatus = obj.status == 1;
                                //更新数据
                                if (collectStatus != userInfo.isFavorite) {
                                    // A stored status of 1 means collected; any other value is
                                    // treated as not collected, adjusting the count by one in the
                                    // matching direction.
                                    if(collectStatus){
                                        if(userInfo != null ){
                                            userInfo.isFavorite = true;
                                            userInfo.favoriteCount++;
                                        }
                                        showCollected();
                                    } else {
                                        if(userInfo != null ){
                                            userInfo.isFavorite = false;
                                            userInfo.favoriteCount--;
                                        }
                                        commitExitEvent();
                                    }
                                }

                                // Later rows for the same shop and user are not consulted.
                                break;
                            }
                        }

                    }
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // ignore
        }
    }

    @Override
    public void onRetry() {
        this.refreshFeeds();
    }

    @Override
    public void onLoadMore() {
        this.loadNextPage();
    }
}
