/*
 * ViewModel for the short video tabs. It fetches a header response, list pages and batched
 * playback URLs over the Thor service and publishes them through LiveData, along with tab scroll
 * and tab switch events. getHeaderInfo loads page 1 with the head card and caches the parsed
 * response by tabType; the next getVideoList call for page 1 of that tab is served from the cache
 * instead of the network, and the cache is then cleared. requestVideoUrl builds two id batches of
 * up to five from the list, starting at index 0 and index 5, requests them in parallel and merges
 * the results.
 */
package com.jalnelix.android.wdb.homepage.model;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.homepage.request.BatchVideoUrlRequest;
import com.jalnelix.android.wdb.homepage.result.ShortVideoListResult;
import com.jalnelix.android.wdb.homepage.result.ShortVideoResult2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import melrelor.api3.HomeThorApi;

public class ShortVideoListVM extends ViewModel implements java.io.Serializable {

    public static final int REQUEST_PAGE_LIMIT = 10;
    /**
     * Defaults to 1 unless the route parameters supply a tabType.
     */
    public int tabType = 1;
    public Map<String, String> mParams;

    private MutableLiveData<BatchVideoUrlBean> videoUrlsLD;
    private MutableLiveData<ShortVideoListResult> videoListLD;
    private MutableLiveData<ShortVideoHeaderModel> headerDataLD;
    private MutableLiveData<Integer> scrollPositionLD;
    private MutableLiveData<Integer> targetTabLD;

    /**
     * Header responses keyed by tabType. A cache hit in getVideoList clears every entry, not only
     * the one for that tab.
     */
    private Map<Integer, ShortVideoResult2> cacheData;

    public ShortVideoListVM(){
        cacheData = new HashMap<>(1);
    }

    public LiveData<BatchVideoUrlBean> getVideoUrlsLD() {
        if (videoUrlsLD == null) {
            videoUrlsLD = new MutableLiveData<>();
        }
        return videoUrlsLD;
    }

    public LiveData<ShortVideoListResult> getVideoListLiveData() {
        if (videoListLD == null) {
            videoListLD = new MutableLiveData<>();
        }
        return videoListLD;
    }

    public LiveData<ShortVideoHeaderModel> getHeaderDataLD() {
        if (headerDataLD == null) {
            headerDataLD = new MutableLiveData<>();
        }
        return headerDataLD;
    }

    public LiveData<Integer> getScrollPositionLD() {
        if (scrollPositionLD == null) {
            scrollPositionLD = new MutableLiveData<>();
        }
        return scrollPositionLD;
    }

    public LiveData<Integer> getTargetTabLD() {
        if (targetTabLD == null) {
            targetTabLD = new MutableLiveData<>();
        }
        return targetTabLD;
    }

    /**
     * postValue allows calls from any thread; several posts made before the main thread runs
     * collapse into the latest value.
     */
    public void onTabScrolled(int positionOffset) {
        getScrollPositionLD();
        scrollPositionLD.postValue(positionOffset);
    }

    public void getInitData(Map<String, String> map) {
        mParams = map;
        if (mParams != null && mParams.containsKey("tabType")) {
            // Integer.valueOf throws NumberFormatException if the route value is not a number, and
            // that exception propagates to the caller.
            tabType = Integer.valueOf(mParams.get("tabType"));
        }

    }

    public void getVideoList(final int page, final int tabType){

        // Example: after getHeaderInfo(1) succeeds and caches its response, getVideoList(1, 1)
        // publishes that response's getFormatData without a request and clears the cache, so the
        // next page-1 refresh goes to the network. Later pages always go to the network.
        if(page == 1 && cacheData.containsKey(tabType) && cacheData.get(tabType)!=null){
            getVideoListLiveData();
            videoListLD.setValue(cacheData.get(tabType).getFormatData());
            cacheData.clear();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("limit", 10);
        params.put("page", page);
        params.put("type", tabType);
        // List requests leave out the head card; only getHeaderInfo asks for it.
        params.put("withHeadCard", false);
        params.put("withVideoDetail", false);

        Observable.just(params)
                .map(new Function<Map<String, Object>, ShortVideoListResult>() {
                    @Override
                    public ShortVideoListResult apply(Map<String, Object> stringObjectMap) throws Exception {
                        ThorResult<ShortVideoListResult> result = ThorManager.getInstance().getService(HomeThorApi.class).getVideoCommunityList(stringObjectMap);
                        ShortVideoListResult resut = result.getResult();
                        resut.traceId = result.getStatus().getTraceId();
                        resut.tabType = tabType;
                        return resut;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ShortVideoListResult>() {
                    @Override
                    public void accept(ShortVideoListResult response) throws Exception {
                        ShortVideoListVM.this.getVideoListLiveData();

                        // Called on the response before it is published; the flag is true only for
                        // tab 0.
                        response.getFinalResult(tabType == 0);

                        videoListLD.setValue(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ShortVideoListVM.this.getVideoListLiveData();
                        // On failure, an empty result carrying only tabType is published, so the
                        // observer for that tab still gets a value.
                        ShortVideoListResult errorResult = new ShortVideoListResult();
                        errorResult.tabType = tabType;
                        videoListLD.setValue(errorResult);
                    }
                });

    }

    public void getHeaderInfo(final int tabType){
        Map<String, Object> params = new HashMap<>();
        params.put("limit", 10);
        params.put("page", 1);
        params.put("withHeadCard", true);
        params.put("withVideoDetail", false);
        params.put("type", tabType);

        // Only tab 1 merges the route parameters into the request. putAll replaces existing keys,
        // so a tabType entry in mParams is sent alongside the type set above.
        if(tabType==1) {
            if (mParams != null && !mParams.isEmpty()) {
                params.putAll(mParams);
            }
        }
        Observable.just(params)
                .map(new Function<Map<String, Object>, ShortVideoResult2>() {
                    @Override
                    public ShortVideoResult2 apply(Map<String, Object> stringObjectMap) throws Exception {
                        ThorResult<ShortVideoResult2> result = ThorManager.getInstance().getService(HomeThorApi.class).getVideoCommunityDetail(stringObjectMap);
                        ShortVideoResult2 resut = result.getResult();
                        resut.traceId = result.getStatus().getTraceId();
                        resut.tabType = tabType;
                        return resut;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ShortVideoResult2>() {
                    @Override
                    public void accept(ShortVideoResult2 response) throws Exception {
                        ShortVideoListVM.this.getHeaderDataLD();
                        // The response is parsed and cached before the header is published, so a
                        // page-1 list request made after this callback can reuse it.
                        response.parseVideoListData(tabType==0);
                        cacheData.put(tabType, response);
                        headerDataLD.setValue(response.headerData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ShortVideoListVM.this.getHeaderDataLD();
                        // On failure, an empty header is published and nothing is cached.
                        headerDataLD.setValue(new ShortVideoHeaderModel());
                    }
                });

    }


    public void requestVideoUrl(List<HomeBaseFeedBean> list, final int tabType){
        // Both batch Observables are built here, so their ids are collected now on the caller's
        // thread, while the service calls wait for subscription.
        final Observable<BatchVideoUrlBean> first = getBatchUrlObservable(list, 0);
        final Observable<BatchVideoUrlBean> second = getBatchUrlObservable(list, 5);

        // zip emits only after both batches succeed, merging first then second. If either call
        // fails, the error consumer only prints and nothing is posted.
        Observable.zip(first, second, new BiFunction<BatchVideoUrlBean, BatchVideoUrlBean, BatchVideoUrlBean>() {
            @Override
            public BatchVideoUrlBean apply(BatchVideoUrlBean firstBeans, BatchVideoUrlBean secondBeans) throws Exception {
                BatchVideoUrlBean result = new BatchVideoUrlBean();
                result.tabType = tabType;
                List<HomeVideoBean> tempList = new ArrayList<>();
                if(firstBeans!=null && firstBeans.videosList!=null && !firstBeans.videosList.isEmpty()){
                    tempList.addAll(firstBeans.videosList);
                }
                if(secondBeans!=null && secondBeans.videosList!=null && !secondBeans.videosList.isEmpty()){
                    tempList.addAll(secondBeans.videosList);
                }

                result.videosList = tempList;

                return result;
            }
        }).map(new Function<BatchVideoUrlBean, BatchVideoUrlBean>() {
            @Override
            public BatchVideoUrlBean apply(BatchVideoUrlBean bean) throws Exception {
                // URL map parsing runs on the io thread before the bean is delivered.
                bean.parseUrlMap(false);
                return bean;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<BatchVideoUrlBean>() {
                    @Override
                    public void accept(BatchVideoUrlBean videosBeans) throws Exception {

                        // An empty merged list posts nothing, so observers keep their previous
                        // URLs.
                        if(videosBeans != null && videosBeans.videosList!=null && !videosBeans.videosList.isEmpty()){
                            ShortVideoListVM.this.getVideoUrlsLD();
                            videoUrlsLD.postValue(videosBeans);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 从indexOfPageStart开始的最多5个视频
     * */
    private Observable<BatchVideoUrlBean> getBatchUrlObservable(final List<HomeBaseFeedBean> list, int indexOfPageStart){
        final BatchVideoUrlRequest request = new BatchVideoUrlRequest();
        request.ids = getVideoIds(list, indexOfPageStart);
        return Observable.fromCallable(new Callable<BatchVideoUrlBean>() {
            @Override
            public BatchVideoUrlBean call() throws Exception {
                // Runs on an io thread once subscribed and returns the service result as is.
                ThorResult<BatchVideoUrlBean> resutl=ThorManager.getInstance().getService(HomeThorApi.class).queryBatchVideoUrl(request);
                return resutl.getResult();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Posts the requested tab index; postValue allows calls from any thread.
     */
    public void switchTab(int tabIndex){
        getTargetTabLD();
        targetTabLD.postValue(tabIndex);
    }

    /**
     * Joins each tab's type with underscores and sets the result as the tab_name page property;
     * types 0, 1 and 2 give "0_1_2", and an empty list gives an empty string.
     */
    public void uploadPageUt(List<TabTitleModel> tabTitleModels){
        HashMap<String,String> map = new HashMap<>(1);
        StringBuilder builder = new StringBuilder();
        for(int i = 0;i < tabTitleModels.size();i++){
            builder.append(tabTitleModels.get(i).type);
            if(i != tabTitleModels.size() - 1){
                builder.append("_");
            }
        }
        map.put("tab_name", builder.toString());
        WDUT.updatePageProperties(map);
    }

    private List<String> getVideoIds(List<HomeBaseFeedBean> list, int indexOfPageStart){
        List<String> temp = new ArrayList<>();
        // Scans from the start index until the list ends or five ids are collected. Items that are
        // not video models, or that have an empty videoId, are skipped without counting, and a
        // start index past the end gives an empty list.
        for(int i = indexOfPageStart;i < list.size() && temp.size() < 5;i++){
            if(list.get(i) instanceof PersonalVideoModel){
                PersonalVideoModel model = (PersonalVideoModel)list.get(i);
                if(model != null && model.feed!=null && !TextUtils.isEmpty(model.feed.videoId)){
                    temp.add(model.feed.videoId);
                }
            }
        }
        return temp;
    }

}
