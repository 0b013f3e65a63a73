/*
 * Loads a feed's market detail page by page and, separately, pages through other market activities
 * of one shop. Each backend call runs on an io thread, and its outcome reaches a ThorCallback2 on
 * the main thread. Callers set authorId, feedId and shopId first, because both requests read these
 * fields. The two page counters advance only after a successful response for a page that is still
 * current, and a fresh (non-"more") detail load resets both. Every subscription goes into one
 * CompositeDisposable, which is cleared when the ViewModel is cleared.
 */
package com.jalnelix.android.wdb.follow.viewModel;

import androidx.lifecycle.ViewModel;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.BaseRxBean;
import com.jalnelix.android.wdb.follow.model.FeedMarketDetailBean;
import com.jalnelix.android.wdb.follow.model.FeedOtherMarketListBean;
import com.jalnelix.android.wdb.follow.request.FeedMarketRequest;
import com.jalnelix.android.wdb.follow.request.FeedOtherMarketRequest;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

import melrelor.feedapi.FeedApiProvider;
import melrelor.listener2.ThorCallback2;

public class FeedMarketViewModel extends ViewModel {

    /**
     * Used as the limit for market detail requests; the other-markets request passes a literal 10
     * instead.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Next market detail page to request, starting at 1; only a successful response whose page
     * still matches moves it forward.
     */
    private int marketPage = 1;
    /**
     * Next page for loadOtherMarkets; a fresh market detail load resets it to 1 along with
     * marketPage.
     */
    private int shopPage = 1;
    private String authorId;
    private long feedId;
    /**
     * Nothing in this class sets it to true; it is only reset to false on a fresh load, so callers
     * mark completion through setFinished.
     */
    private boolean finished;// 市场列表是否请求完毕
    private String shopId;// 显示更多市场的shopId
    /**
     * Collects each request's Disposable in onSubscribe so that onCleared can cancel work still
     * pending.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Must run before loading: the detail request copies authorId and feedId when it is built, and
     * the other-markets request uses feedId as the feed to exclude.
     */
    public void setAuthorAndFeedId(String authorId, long feedId) {
        this.authorId = authorId;
        this.feedId = feedId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear() disposes every tracked subscription, so callbacks from requests still in flight
        // are not invoked after the ViewModel is gone.
        disposables.clear();
    }

    /**
     * 加载市场详情数据
     *
     * @param callback 加载后的回调
     * @param more     是否是加载更多
     */
    public void loadMarketDetail(final ThorCallback2<FeedMarketDetailBean> callback, boolean more) {

        // A fresh load restarts both pagers and the finished flag, while a "more" load reuses
        // marketPage. For example, after pages 1 and 2 succeed, marketPage is 3: more=true asks
        // for page 3 and more=false asks for page 1.
        if (!more) {
            marketPage = 1;
            shopPage = 1;
            setFinished(false);
        }

        FeedMarketRequest req = new FeedMarketRequest();
        req.setPage(marketPage);
        req.setLimit(PAGE_SIZE);
        req.setAuthorId(authorId);
        req.setFeedId(feedId);

        fetchMarketDetail(callback, req);
    }

    public boolean getFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    private void fetchMarketDetail(final ThorCallback2<FeedMarketDetailBean> callback, final FeedMarketRequest req) {
        // Snapshot of the page being requested. It is reported to the callback, and it shows
        // whether marketPage was reset while the request ran.
        final int page = marketPage;

        Observable.fromCallable(new Callable<BaseRxBean<FeedMarketDetailBean>>() {
            @Override
            public BaseRxBean<FeedMarketDetailBean> call() throws Exception {
                // Runs on an io thread; an exception thrown here goes to onErrorReturn instead of
                // to the observer's onError.
                ThorResult<FeedMarketDetailBean> result = FeedApiProvider.getFeedApi().getMultiItemActivityDetail(req);
                BaseRxBean<FeedMarketDetailBean> rxBean = new BaseRxBean<>();
                rxBean.result = result.getResult();
                return rxBean;
            }
        }).onErrorReturn(new Function<Throwable, BaseRxBean<FeedMarketDetailBean>>() {
            @Override
            public BaseRxBean<FeedMarketDetailBean> apply(Throwable throwable) throws Exception {
                BaseRxBean<FeedMarketDetailBean> rxBean = new BaseRxBean<>();
                if (throwable instanceof ThorException) {
                    rxBean.thorException = (ThorException) throwable;
                }
                return rxBean;
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<BaseRxBean<FeedMarketDetailBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(BaseRxBean<FeedMarketDetailBean> bean) {

                if (bean != null && bean.isSuccess()) {
                    // The callback gets the page that was requested, not the current marketPage,
                    // in both the success branch and the error branch.
                    callback.onResult((FeedMarketDetailBean) bean.result, page, null);
                    // Advances only if nothing has moved the counter since the request began. If
                    // page 2 succeeds while marketPage is still 2, it becomes 3; if a fresh load
                    // reset it to 1, it stays at 1.
                    if (marketPage == page) {
                        marketPage += 1;
                    }
                } else {
                    callback.onError(page, bean.thorException);
                }
            }

            // Request failures never arrive here, because onErrorReturn has already turned them
            // into onNext.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void loadOtherMarkets(final ThorCallback2<List<? extends BaseFeedBean>> callback) {
        // The same snapshot is reported with the result and compared against shopPage on success
        // to decide whether to advance.
        final int page = shopPage;

        Observable.fromCallable(new Callable<BaseRxBean<FeedOtherMarketListBean>>() {
            @Override
            public BaseRxBean<FeedOtherMarketListBean> call() throws Exception {

                // This request is built on the io thread, but it uses the page that was current
                // when this method was called. The current feed is excluded from the
                // results. shopPage is reset only by loadMarketDetail(callback, false).
                FeedOtherMarketRequest req = new FeedOtherMarketRequest();
                req.setExcludeFeedId(feedId);
                req.setShopId(shopId);
                req.setLimit(10);
                req.setPage(page);

                ThorResult<FeedOtherMarketListBean> result = FeedApiProvider.getFeedApi().listShopActivities(req);
                BaseRxBean<FeedOtherMarketListBean> rxBean = new BaseRxBean<>();
                rxBean.setResult(result.getResult());
                return rxBean;
            }
        })
        .onErrorReturn(new Function<Throwable, BaseRxBean<FeedOtherMarketListBean>>() {
            @Override
            public BaseRxBean<FeedOtherMarketListBean> apply(Throwable throwable) throws Exception {
                BaseRxBean<FeedOtherMarketListBean> rxBean = new BaseRxBean<>();
                if (throwable instanceof ThorException) {
                    rxBean.thorException = (ThorException) throwable;
                }
                return rxBean;
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<BaseRxBean<FeedOtherMarketListBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(BaseRxBean<FeedOtherMarketListBean> o) {

                if (o != null && o.isSuccess()) {
                    // The shop's activity list goes to the callback. shopPage moves forward only
                    // if it still equals the requested page, so a reset made during the request is
                    // kept.
                    callback.onResult(o.result.getShopActivities(), page, null);
                    if (shopPage == page) {
                        shopPage += 1;
                    }
                } else {
                    callback.onError(page, o.thorException);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

}
