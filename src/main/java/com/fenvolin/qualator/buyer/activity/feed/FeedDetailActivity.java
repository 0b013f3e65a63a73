/*
 * Shows the detail of one feed item, picked by a feed id and author id from the launching intent,
 * or from params when those are present. applyIntentParams requests the feed through VapClient,
 * and showFeed builds a header whose type depends on frontType, then attaches the adapter. While
 * the activity is started, three cursor loaders (401, 402, 403) watch local tables of like
 * records, deleted messages and shop collections. Their callbacks bring the header in line with
 * local changes, or close the screen when the feed was deleted. Each callback does nothing until
 * showFeed has set tweetFeed and the header or adapter, so data delivered before the feed arrives
 * is dropped.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.database.Cursor;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.activity.base.BaseActivity;
import com.fenvolin.qualator.buyer.adapter.FeedDetailAdapter;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.DeleteMessageRecordBean;
import com.fenvolin.qualator.buyer.model.feed.FeedDetailBean;
import com.fenvolin.qualator.buyer.model.feed.FollowFeedBeanVap;
import com.fenvolin.qualator.buyer.model.feed.SupportTweetFeedBeanVap;
import com.fenvolin.qualator.buyer.model.feed.TweetRecordBean;
import com.fenvolin.qualator.buyer.model.shop.CollectShopRecordBean;
import com.fenvolin.qualator.buyer.provider.ProviderContract;
import com.fenvolin.qualator.buyer.request.feed.DeleteFeedParam;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.DbValueCodec;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.vap.api.util.VapErrorUtils;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.feed.AbstractFeedDetailHeader;
import com.fenvolin.qualator.buyer.view.feed.ShopUpdateAndSaleFeedDetailHeader;
import com.fenvolin.qualator.buyer.view.feed.TagFeedDetailHeader;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the back button through onClick and the loading view's retry through onRetry; both
 * listeners are registered in onCreate.
 */
public class FeedDetailActivity extends BaseActivity implements View.OnClickListener, LoadingInfoView.OnRetryListener {

    private ListView feedList;
    FeedDetailAdapter adapter;
    private AbstractFeedDetailHeader header;

    private ImageButton backButton;

    /**
     * Only checked in applyIntentParams and cleared in handleLoginStatus; while it is null, every
     * request shows the loading state first.
     */
    FeedDetailBean feedDetail;
    private String feedId;
    private String authorId;

    private LoadingInfoView loadingInfoView;

    /**
     * Set in showFeed only when the parsed feed is a SupportTweetFeedBeanVap; all three loader
     * callbacks read it, and a feed of another type leaves the previous value in place.
     */
    private SupportTweetFeedBeanVap tweetFeed;//点赞、关注feed流实体

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_feed_detail_activity_layout);
        feedId = getIntent().getStringExtra("feed_id");
        authorId = getIntent().getStringExtra("author_id");
        // When params is non-null, its values replace both extras, so the intent values are only a
        // fallback.
        if (params != null) {
            feedId = params.get("id");
            authorId = params.get("author_id");
        }
        feedList = findViewById(R.id.wdb_feed_detail_list);
        backButton = findViewById(R.id.wdb_back);
        loadingInfoView = findViewById(R.id.loading);

        backButton.setOnClickListener(this);
        loadingInfoView.setOnRetryListener(this);

        feedList.setOnTouchListener(new FeedListTouchListener(this));

        // With no feed id no request is made and the network error status is shown; a retry then
        // calls applyIntentParams with the same empty id.
        if(TextUtils.isEmpty(feedId)) {
            showNetworkError();
        }
        else {
            applyIntentParams();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loaders are created here and destroyed in onStop, so changes made to the tables while
        // the activity was stopped are read again on restart. Each id must match the case in its
        // callbacks' onCreateLoader, or that method returns null.
        getSupportLoaderManager().initLoader(401, null, new TweetRecordLoaderCallbacks());
        getSupportLoaderManager().initLoader(402, null, new DeleteMessageLoaderCallbacks());
        getSupportLoaderManager().initLoader(403, null, new CollectShopLoaderCallbacks());
    }

    @Override
    protected void onStop() {
        super.onStop();
        getSupportLoaderManager().destroyLoader(401);
        getSupportLoaderManager().destroyLoader(402);
        getSupportLoaderManager().destroyLoader(403);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wdb_back:
                finish();
                break;
        }
    }

    @Override
    public void onRetry() {
        applyIntentParams();
    }

    /**
     * 请求 feed 详情
     */
    private void applyIntentParams() {
        // The loading view is shown only when nothing has been displayed yet; with a filled
        // adapter and a non-null feedDetail the request runs without hiding the list.
        if (adapter == null || adapter.getCount() == 0 || feedDetail == null) {
            shouldBackToHome();
        }
        DeleteFeedParam param = new DeleteFeedParam();
        param.setAuthorId(authorId);
        param.setFeedId(feedId);
        VapClient.getInstance().getFeedDetail(param, new ActivityVapCallback<JSONObject>(this) {

            @Override
            protected void onActivityResponse(JSONObject result) {
                // A null result reaches showFeed as null, which shows the no-data state.
                showFeed(result == null ? null : FollowFeedBeanVap.parseBaseFeedBean(result));
            }

            @Override
            protected void onActivityError(Status status) {
                showStatusError(status);
            }
        });
    }

    private void showFeed(BaseFeedBean feed) {
        if(feed == null) {
            commitExitEvent();
            return;
        }
        // A feed of any other type leaves tweetFeed unchanged; on a first load it stays null, and
        // the list is shown with no header or adapter.
        if (feed instanceof SupportTweetFeedBeanVap) {
            this.tweetFeed = (SupportTweetFeedBeanVap) feed;
        }
        if (tweetFeed != null) {
            // Stamps the feed with the device clock at the moment it is shown.
            tweetFeed.systemTime = String.valueOf(System.currentTimeMillis());
            // The header is built once and rebound on later loads. frontType 12 is mapped to 0 and
            // uses the tag header, 6 uses the shop update header, and any other value leaves
            // header null, so no adapter is set and loader 403 is not re-initialised.
            if (header == null) {
                if(tweetFeed.frontType == 12) {
                    tweetFeed.frontType = 0;
                }
                if (tweetFeed.frontType == 0) {
                    header = new TagFeedDetailHeader(this);
                } else if (tweetFeed.frontType == 6) {
                    header = new ShopUpdateAndSaleFeedDetailHeader(this);
                }
                if (header != null) {
                    // Passing false makes the header row unselectable in the list.
                    feedList.addHeaderView(header, null, false);
                }
            }
            if (header != null) {
                header.bindVap(tweetFeed);
                if (adapter == null) {
                    adapter = new FeedDetailAdapter();
                    feedList.setAdapter(adapter);
                } else {
                    adapter.refresh();
                }
                // Loader 403 already exists from onStart, so initLoader keeps it and hands it
                // these new callbacks. If it already has a cursor, that cursor is delivered again
                // now that header and tweetFeed are set, so the collect state is applied even when
                // the first delivery was dropped.
                if (isFinishing() == false) {
                    getSupportLoaderManager().initLoader(403, null, new CollectShopLoaderCallbacks());
                }
            }
        }
        // Reached for every non-null feed, even when no header was built.
        feedList.setVisibility(View.VISIBLE);
        loadingInfoView.setVisibility(View.GONE);
    }

    
    /**
     * Hides the list and shows the loading spinner while a request is pending.
     */
    private void shouldBackToHome(){
        feedList.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showLoading();
    }

    /**
     * Used when the response holds no feed: shows the no-data state.
     */
    private void commitExitEvent() {
        feedList.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showNoData();
    }

    /**
     * Shows the generic network error status from VapErrorUtils.
     */
    private void showNetworkError(){
        feedList.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showStatus(VapErrorUtils.getNetworkErrorStatus());
    }

    /**
     * Shows the status returned with a failed request; the loading view's retry leads back to
     * applyIntentParams.
     */
    private void showStatusError(Status status){
        feedList.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showStatus(status);
    }

    /**
     * Like and collect state depend on who is logged in, so the feed is fetched again. Clearing
     * feedDetail makes applyIntentParams show the loading state first.
     */
    @Override
    protected void handleLoginStatus(LoginStatusNotificationCenter.STATUS status) {
        if (adapter != null) {
            adapter.refresh();
        }
        feedDetail = null;
        applyIntentParams();
    }

    /**
     * 每次更新数据库之后，都要通知这部分代码该数据发生变化。
     */
    private class TweetRecordLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Only id 401 yields a loader, over the tweet record table, with no selection or sort
         * order; any other id returns null.
         */
        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
            Loader<Cursor> loader = null;
            switch (loaderId) {
                case 401:
                    String[] projection1 = new String[]{
                            "feed_id",
                            "user_id",
                            "to_user_id",
                            "status",
                            "result"
                    };
                    loader = new CursorLoader(AppUtil.getAppContext(), ProviderContract.TweetRecord.CONTENT_URI, projection1, null, null, null);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            handleTweetRecordCursor(loader, cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        public void handleTweetRecordCursor(Loader<Cursor> loader, Cursor cursor) {
            // Any exception while reading or matching records is printed, and the cursor is then
            // ignored.
            try {
                // Records that arrive before the feed and header exist are dropped; this loader is
                // not re-initialised in showFeed, so they are applied only when its data next
                // changes.
                if (cursor == null || isFinishing() || header == null || tweetFeed == null) {
                    return;
                }
                List<TweetRecordBean> list = new ArrayList<>();
                // Columns are read by name, and each string value is passed through
                // DbValueCodec.decode so it can be compared with the feed's plain ids.
                while (cursor.moveToNext()) {
                    TweetRecordBean bean = new TweetRecordBean();
                    bean.feedId = cursor.getString(cursor.getColumnIndex("feed_id"));
                    bean.feedId = DbValueCodec.decode(bean.feedId);
                    bean.userId = cursor.getString(cursor.getColumnIndex("user_id"));
                    bean.userId = DbValueCodec.decode(bean.userId);
                    bean.toUserId = cursor.getString(cursor.getColumnIndex("to_user_id"));
                    bean.toUserId = DbValueCodec.decode(bean.toUserId);
                    bean.status = cursor.getInt(cursor.getColumnIndex("status"));
                    bean.result = cursor.getInt(cursor.getColumnIndex("result"));
                    list.add(bean);
                }
                // The current user is taken from AccountStore.getAccountId here, while the collect
                // handler uses AccountStore.getUserId.
                String userId = AccountStore.getAccountId(AppUtil.getAppContext());
                if (tweetFeed.authorInfo != null) {
                    for (TweetRecordBean bean : list) {
                        // A record applies only if it names this feed, was made by the current
                        // user and targets this feed's author. The first such record decides, and
                        // the loop stops there.
                        if (TextUtils.equals(bean.feedId, AppUtil.getFeedIdByFeed(tweetFeed))
                                && TextUtils.equals(userId, bean.userId)
                                && TextUtils.equals(bean.toUserId, tweetFeed.authorInfo.authorId)) {
                            // Status 1 means liked. The header changes only when the record
                            // differs from the feed's isLike flag: with isLike 0 and status 1,
                            // header.like() runs, and with isLike 1 and status 1 nothing happens.
                            // isLike itself is not updated here.
                            boolean status = bean.status == 1;
                            if ((tweetFeed.currentUserInfo.isLike != 0) != status) {
                                if (status) {
                                    header.like();
                                } else {
                                    header.unlike();
                                }
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DeleteMessageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
            // Only id 402 yields a loader, over the deleted message table; any other id returns
            // null.
            Loader<Cursor> loader = null;
            switch (loaderId) {
                case 402:
                    String[] projection1 = new String[]{
                            "feed_id",
                            "user_id",
                    };
                    loader = new CursorLoader(AppUtil.getAppContext(), ProviderContract.DeleteMessage.CONTENT_URI, projection1, null, null, null);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            handleDeleteMessageCursor(loader, cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        public void handleDeleteMessageCursor(Loader<Cursor> loader, Cursor cursor) {
            try {
                // Unlike the other two handlers, this one waits for the adapter rather than the
                // header, and it also needs the author info for the match below.
                if (cursor == null || isFinishing() || adapter == null || tweetFeed == null || tweetFeed.authorInfo == null) {
                    return;
                }
                try {
                    List<DeleteMessageRecordBean> list = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        DeleteMessageRecordBean bean = new DeleteMessageRecordBean();
                        bean.feedId = cursor.getString(cursor.getColumnIndex("feed_id"));
                        bean.feedId = DbValueCodec.decode(bean.feedId);
                        bean.userId = cursor.getString(cursor.getColumnIndex("user_id"));
                        bean.userId = DbValueCodec.decode(bean.userId);
                        list.add(bean);
                    }
                    for (DeleteMessageRecordBean bean : list) {
                        // A deletion record whose feed id is this feed and whose user is its
                        // author means the feed is gone, so the screen closes. The return stops
                        // the rest of the list from being checked after finish().
                        if (TextUtils.equals(AppUtil.getFeedIdByFeed(tweetFeed), bean.feedId)
                                && TextUtils.equals(tweetFeed.authorInfo.authorId, bean.userId)) {
                            finish();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class CollectShopLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
            // Only id 403 yields a loader, over the shop collection table; any other id returns
            // null.
            Loader<Cursor> loader = null;
            switch (loaderId) {
                case 403:
                    String[] projection1 = new String[]{
                            "shop_id",
                            "user_id",
                            "status"
                    };
                    loader = new CursorLoader(AppUtil.getAppContext(), ProviderContract.CollectShop.CONTENT_URI, projection1, null, null, null);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            handleCollectShopCursor(loader, cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        public void handleCollectShopCursor(Loader<Cursor> loader, Cursor cursor) {
            try {
                if (cursor == null || isFinishing() || header == null || tweetFeed == null) {
                    return;
                }
                List<CollectShopRecordBean> list = new ArrayList<>();
                // The same cursor can be delivered a second time through the initLoader call in
                // showFeed, after an earlier pass left it at the end. Rewinding to -1 makes
                // moveToNext start from the first row again.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    CollectShopRecordBean bean = new CollectShopRecordBean();
                    bean.shopId = cursor.getString(cursor.getColumnIndex("shop_id"));
                    bean.shopId = DbValueCodec.decode(bean.shopId);
                    bean.userId = cursor.getString(cursor.getColumnIndex("user_id"));
                    bean.userId = DbValueCodec.decode(bean.userId);
                    bean.status = cursor.getInt(cursor.getColumnIndex("status"));
                    list.add(bean);
                }
                // Only records made by this user id are considered in the loop below.
                String userId = AccountStore.getUserId(AppUtil.getAppContext());
                for (CollectShopRecordBean bean : list) {
                    if (tweetFeed.authorInfo != null && TextUtils.equals(userId, bean.userId)) {
                        // The shop ids match only when they are equal, so "123" does not match
                        // "123456". Empty ids are ruled out first.
                        if (!TextUtils.isEmpty(bean.shopId)
                                && !TextUtils.isEmpty(tweetFeed.authorInfo.shopId)
                                && TextUtils.equals(bean.shopId, tweetFeed.authorInfo.shopId)) {
                            // Status 1 means the shop is collected. For example, with
                            // isCollectShop 1 and a record status of 0, onCollectEnd(true) runs
                            // and isCollectShop becomes 0, so the same record does not fire again
                            // when the cursor comes back.
                            boolean status = bean.status == 1;
                            if ((tweetFeed.currentUserInfo.isCollectShop != 0) != status) {
                                if (status) {
                                    header.onCollectStart(true);
                                } else {
                                    header.onCollectEnd(true);
                                }
                                tweetFeed.currentUserInfo.isCollectShop = status ? 1 : 0;
                            }
                            // Only the first record that matches the user and shop is applied;
                            // later rows are not read.
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
