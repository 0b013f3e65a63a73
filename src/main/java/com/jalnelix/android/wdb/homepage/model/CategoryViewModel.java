/*
 * Loads one category tab's feed page by page and publishes each result, or a failure bean, through
 * a LiveData. getCatList fills the request with the current page and runs the blocking Thor call
 * on an io thread. On the main thread it then advances mPage and posts the bean. manualReport
 * checks whether the latest value holds parsed items.
 */
package com.jalnelix.android.wdb.homepage.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.android.wdb.homepage.request.HomeFeedListRequest;
import melrelor.api3.HomeThorApi;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class CategoryViewModel extends ViewModel {

    /**
     * Created lazily by getCatTabLD. Both subscribers call it before posting, so the field is set
     * by then.
     */
    private MutableLiveData<HomeFeedBeanVap> catTabLiveData;

    private int mPage = 1;

    public static final int PAGE_LIMIT = 10;

    public LiveData<HomeFeedBeanVap> getCatTabLD() {
        if (catTabLiveData == null) {
            catTabLiveData = new MutableLiveData<>();
        }
        return catTabLiveData;
    }

    public int getPage() {
        return mPage;
    }

    public void resetPage() {
        mPage = 1;
    }

    /**
     * Example: a refresh resets to page 1 and sends page=1, limit=10. If items come back, mPage
     * becomes 2 and the next non-refresh call sends page=2. The passed request object itself is
     * overwritten with these values.
     */
    public void getCatList(boolean pullToRefresh, final int catIndex, final String tabName, final HomeFeedListRequest request) {

        if (pullToRefresh) {
            resetPage();
        }

        request.limit = PAGE_LIMIT;
        request.page = mPage;
        request.tabId = catIndex;

        Observable.just(request).map(new Function<HomeFeedListRequest, HomeFeedBeanVap>() {
            @Override
            public HomeFeedBeanVap apply(HomeFeedListRequest request) throws Exception {
                ThorResult<HomeFeedBeanVap> res = ThorManager.getInstance().getService(HomeThorApi.class).getTabFeed(request);
                // A null result still yields a bean, so the tab index, name and status always
                // reach the observer.
                HomeFeedBeanVap homeFeedBeanVap = res.getResult();
                if (homeFeedBeanVap == null) {
                    homeFeedBeanVap = new HomeFeedBeanVap();
                }
                homeFeedBeanVap.catIndex = catIndex;
                homeFeedBeanVap.tabName = tabName;
                homeFeedBeanVap.status = res.getStatus();
                return homeFeedBeanVap;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HomeFeedBeanVap>() {
            @Override
            public void accept(HomeFeedBeanVap homeFeedBeanVap) {
                getCatTabLD();

                // The page advances only when feed items came back, so an empty page is requested
                // again next time. This runs on the main thread, like resetPage.
                if (homeFeedBeanVap != null && homeFeedBeanVap.feedDatas != null && !homeFeedBeanVap.feedDatas.isEmpty()) {
                    //mPage增加1
                    mPage++;
                }
                homeFeedBeanVap.parseWithCatId(true, catIndex);
                catTabLiveData.postValue(homeFeedBeanVap);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // The failure bean carries only catIndex and tabName and leaves mPage unchanged,
                // so the next call asks for the same page.
                HomeFeedBeanVap failBean = new HomeFeedBeanVap();
                failBean.catIndex = catIndex;
                failBean.tabName = tabName;
                getCatTabLD();
                catTabLiveData.postValue(failBean);
            }
        });

    }

    public boolean manualReport() {
        // True only when a value is present and its baseFeedBeanList has at least one entry.
        return catTabLiveData != null && catTabLiveData.getValue() != null && catTabLiveData.getValue().baseFeedBeanList != null && catTabLiveData.getValue().baseFeedBeanList.size() > 0;
    }

}
