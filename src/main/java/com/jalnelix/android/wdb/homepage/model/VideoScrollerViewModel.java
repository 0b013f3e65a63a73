/*
 * Backs a profile screen reached from a video feed. getInitData first collects the shop, user,
 * video and source identifiers from the Intent and the route parameters. Each list loader then
 * builds a PersonalVideosRequest for one tab id and calls HomeThorApi.getPersonalPage on an RxJava
 * io thread. On the main thread it turns the reply into HomeBaseFeedBean lists and publishes them
 * through LiveData that the screen observes. When currentShop is set and carries ids, those ids
 * take precedence over the plain userId and shopId fields. The trace id of the latest reply per
 * tab is kept in traceIds, and the empty-page trackers read it later.
 */
package com.jalnelix.android.wdb.homepage.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.upload.WDBUploadAgent;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.request.EditPersonalInfoRequest;
import com.jalnelix.android.wdb.homepage.request.PersonalVideosRequest;
import com.jalnelix.android.wdb.homepage.request.SimpleUserIdRequest;
import com.jalnelix.android.wdb.homepage.result.PersonalVideosResult;
import com.jalnelix.android.wdb.homepage.result.SimilarUserResponse;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.ShareTextPanelBean;
import com.jalnelix.android.wdb.share.model.PersonTemplateModel;
import com.jalnelix.login.WdLogin;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.util.ImageBlurUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.api3.HomeThorApi;

/**
 * Every LiveData field starts out null and is created by its getter, so code in this class calls
 * the getter before using a field directly. Skipping that call would make the following postValue
 * or setValue throw a NullPointerException.
 */
public class VideoScrollerViewModel extends ViewModel implements Serializable {

    /**
     * Receives true from changeCurrentShop each time the displayed video bean is swapped.
     */
    private MutableLiveData<Boolean> clearPageLD;
    private MutableLiveData<EditPersonalInfoRequest> editProfileLD;
    /**
     * Holds video pages for tab id 3: a parsed list on success, an empty list when the reply has
     * no feed data, and null when there is no user id or the request failed.
     */
    private MutableLiveData<List<HomeBaseFeedBean>> personalVideosLD;
    private MutableLiveData<List<HomeBaseFeedBean>> personalExperienceLD;
    private MutableLiveData<List<HomeBaseFeedBean>> personalLikeLD;
    private MutableLiveData<List<HomeBaseFeedBean>> personalInteractLD;
    private MutableLiveData<List<HomeBaseFeedBean>> personalFeedLD;
    private MutableLiveData<Boolean> collectShopStateLD;
    /**
     * Receives the tab id posted by changeTab.
     */
    private MutableLiveData<Integer> currentTabLD;
    /**
     * Holds the blurred cover bitmap from loadFrontImg, or null whenever no cover could be
     * produced.
     */
    private MutableLiveData<Bitmap> themeBitmapLD;
    /**
     * Holds the parsed header list from a loader called with addHeader true. sharePersonalPage
     * expects its first element to be a PersonalHeaderModel.
     */
    private MutableLiveData<List<HomeBaseFeedBean>> headerInfoLD;
    /**
     * upVideoId and upVideoItemId come from the top video bean first, then from the route
     * parameters of the same names.
     */
    public String upVideoId;
    public String upVideoItemId;
    private MutableLiveData<SimilarUserResponse> similarUserLD;
    private MutableLiveData<Boolean> showPopLD;
    public String shopId;
    public String userId;
    public String city;
    /**
     * getInitData overwrites this default with the "source" extra, which can be null, before it
     * tries the route fallbacks.
     */
    public String from = "";
    public String feedId;
    /**
     * showChat and stickyTab are parsed only for the "/seller_profile" path. They stay 0 when the
     * parameter is missing or not a number.
     */
    public int showChat = 0;
    public int stickyTab = 0;
    /**
     * getPersonalFeed resets lastTimeStr to "" and lastYear to 0 whenever it loads page 1.
     */
    private String lastTimeStr;
    /**
     * changeTab sets this to 0 and tabChangeUT sends it and then sets it back to 1. Only the first
     * tracking event after a tab change therefore reports 0.
     */
    private int clickeType = 1;//用户点击类型；0：手动滑动；1：默认打开

    private int innerPage = 1;

    private int lastYear = 0;

    /**
     * Volatile, so a bean written by getInitData or changeCurrentShop is visible to any thread
     * that reads it. When it is non-null and has ids, its shopId and videoAuthorId override the
     * plain fields in the getters and loaders.
     */
    public volatile CommonVideoBean currentShop;
    public PersonalHeaderModel topItem;

    public boolean isHost = false;
    public boolean isBlack = false;
    public boolean enableNav = true;

    /**
     * Page size sent with every personal page request, including the feed tab.
     */
    public static final int REQUEST_PAGE_LIMIT = 10;
    public static final String JUMP_FROM_PERSONAL = "personal";
    /**
     * Overwritten by getPersonalVideos, getPersonalVideosV2, getPersonExperience,
     * getPersonalLikeList and getPersonalInteract. getPersonalFeed builds its own local request
     * instead.
     */
    private PersonalVideosRequest personalRequest;

    /**
     * Cached by onTabScrolled the first time it is needed. A value of 0 means the screen height
     * has not been read yet.
     */
    private int screenHeight = 0;

    /**
     * Passed to every parseVideoListData call and narrowed to int for the share poster.
     */
    public long fansCount;
    /**
     * stayTime (in milliseconds) and scrollPage are filled by getAppConf, which applies the
     * defaults 10000 and 3 when a value is not positive.
     */
    public int stayTime = 0;
    public int scrollPage = 0;
    public String sourceType;
    //是否收藏
    public boolean isCollected = false;
    public boolean isNetWorkError;

    public boolean isLive = false;

    public boolean releaseFeed = false;
    /**
     * Maps a tab id (3 to 7) to the trace id of that tab's latest reply. Loaders write it on the
     * io thread and the empty-page trackers read it on the main thread, so every access
     * synchronizes on this object.
     */
    private SparseArray<String> traceIds = new SparseArray<>();

    /**
     * Lazily creates the LiveData on the first call and returns the same instance afterwards, so
     * observers and the code that posts to it share one object. The getters below follow the same
     * pattern.
     */
    public LiveData<SimilarUserResponse> getSimilarUserLD() {
        if (similarUserLD == null) {
            similarUserLD = new MutableLiveData<>();
        }
        return similarUserLD;
    }

    public LiveData<Boolean> getShowPopLD() {
        if (showPopLD == null) {
            showPopLD = new MutableLiveData<>();
        }
        return showPopLD;
    }

    public LiveData<Boolean> getClearPageLD() {
        if (clearPageLD == null) {
            clearPageLD = new MutableLiveData<>();
        }
        return clearPageLD;
    }

    public LiveData<EditPersonalInfoRequest> getEditProfileLiveData() {
        if (editProfileLD == null) {
            editProfileLD = new MutableLiveData<>();
        }
        return editProfileLD;
    }

    public LiveData<List<HomeBaseFeedBean>> getPersonalVideosLD() {
        if (personalVideosLD == null) {
            personalVideosLD = new MutableLiveData<>();
        }
        return personalVideosLD;
    }

    public LiveData<List<HomeBaseFeedBean>> getPersonalExperienceLD() {
        if (personalExperienceLD == null) {
            personalExperienceLD = new MutableLiveData<>();
        }
        return personalExperienceLD;
    }

    public LiveData<List<HomeBaseFeedBean>> getPersonalLikeLD() {
        if (personalLikeLD == null) {
            personalLikeLD = new MutableLiveData<>();
        }
        return personalLikeLD;
    }

    //互动
    public LiveData<List<HomeBaseFeedBean>> getPersonalInteractLD() {
        if (personalInteractLD == null) {
            personalInteractLD = new MutableLiveData<>();
        }
        return personalInteractLD;
    }

    public LiveData<List<HomeBaseFeedBean>> getPersonalFeedLD() {
        if (personalFeedLD == null) {
            personalFeedLD = new MutableLiveData<>();
        }
        return personalFeedLD;
    }

    public LiveData<Boolean> getCollectShopStateLD() {
        if (collectShopStateLD == null) {
            collectShopStateLD = new MutableLiveData<>();
        }
        return collectShopStateLD;
    }

    public LiveData<Integer> getCurrentTabLD() {
        if (currentTabLD == null) {
            currentTabLD = new MutableLiveData<>();
        }
        return currentTabLD;
    }

    public LiveData<Bitmap> getThemeBitmapLD() {
        if (themeBitmapLD == null) {
            themeBitmapLD = new MutableLiveData<>();
        }
        return themeBitmapLD;
    }

    public LiveData<List<HomeBaseFeedBean>> getHeaderInfoLD() {
        if (headerInfoLD == null) {
            headerInfoLD = new MutableLiveData<>();
        }
        return headerInfoLD;
    }

    /**
     * 更新收藏状态
     *
     * @param isCollected
     */
    public void updateCollectState(boolean isCollected) {
        // Ensures collectShopStateLD exists before posting. postValue lets this run from any
        // thread.
        getCollectShopStateLD();
        collectShopStateLD.postValue(isCollected);
        // The flag is stored both on the current bean and on this view model, so getCollectState
        // answers correctly whether or not a bean is set.
        if (currentShop != null) {
            currentShop.isCollected = isCollected;
        }
        this.isCollected = isCollected;
    }

    /**
     * Fetches the cover at screen width, blurs it and publishes it through themeBitmapLD. An empty
     * URL, a failed or cancelled fetch, or any exception while building the request publishes null
     * instead, so the observer always gets a result.
     */
    public void loadFrontImg(String coverUrl) {
        try {
            if (TextUtils.isEmpty(coverUrl)) {
                setBlurBackground(null);
                return;
            }
            int width = AppUtil.getScreenWidth(AppUtil.getAppContext());
            WdFetcherBuilder.newBuilderWithString(coverUrl)
                    .setWidth(width)
                    .setCallBack(new WdImageFetchListener() {
                /**
                 *
                 * @param resourceUrl 图片地址
                 * @param bitmap 获取到的图片的bitmap
                 */
                @Override
                public void onFetchSuccess(String resourceUrl, Bitmap bitmap) {
                    // setBlurBackground uses postValue, so this callback may run on whatever
                    // thread the image library chooses.
                    setBlurBackground(getBlurBitmap(bitmap));
                }

                @Override
                public void onFetchFailed(String resourceUrl) {
                    setBlurBackground(null);
                }

                @Override
                public void onCanceled(String resourceUrl) {
                    setBlurBackground(null);
                }
            }).setFetchBehavior(new FetchImgForCallback()).build().performFetch();
        } catch (Exception e) {
            // Publishes null on an exception too, so the background never waits for a result that
            // will not come.
            setBlurBackground(null);
            e.printStackTrace();
        }
    }

    /**
     * Passes the bitmap to ImageBlurUtils.rsBlur with the arguments 25 and false. A null bitmap
     * comes back unchanged, so setBlurBackground then posts null.
     */
    private Bitmap getBlurBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            return ImageBlurUtils.rsBlur(AppUtil.getAppContext(), bitmap, 25, false);
        }
        return bitmap;
    }

    /**
     * Single point that publishes the theme background. postValue is used because callers may be
     * on a worker thread.
     */
    private void setBlurBackground(Bitmap bitmap) {
        getThemeBitmapLD();
        themeBitmapLD.postValue(bitmap);
    }

    /**
     * Route parameters stored by getInitData and kept public for other readers.
     */
    public Map<String, String> mParams;

    /**
     * Fills the identifiers in order of precedence. First come the "city" and "source" extras,
     * then the serialized "top_video_bean", then the route parameters, which only fill values that
     * are still empty. For example, a bean with an empty shopId plus params shopId=A and
     * sellerId=B gives shopId A. sellerId is used only when the shopId param is also empty.
     */
    public void getInitData(Intent intent, Map<String, String> pathParams, String path) {
        this.mParams = pathParams;
        //获取城市信息
        city = intent.getStringExtra("city");

        from = intent.getStringExtra("source");
        try {
            // If the extra holds another Serializable type, the cast throws ClassCastException.
            // The catch below then leaves the ids for the route parameters to fill.
            currentShop = (CommonVideoBean) intent.getSerializableExtra("top_video_bean");
            if (currentShop != null) {
                shopId = currentShop.shopId;
                userId = currentShop.videoAuthorId;
                upVideoId = currentShop.videoId;
                upVideoItemId = currentShop.itemId;
                feedId = currentShop.referenceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取城市信息
        if (TextUtils.isEmpty(city)) {
            // Falls back to the city name stored under "home_city_name" when the Intent gives
            // none.
            city = FileUtil.loadString(AppUtil.getAppContext(), "home_city_name");
        }
        if (mParams != null) {
            // Two keys are tried in order for the shop id, and the user id below works the same
            // way with userId and then authorId.
            if (TextUtils.isEmpty(shopId)) {
                shopId = mParams.get("shopId");
            }
            if (TextUtils.isEmpty(shopId)) {
                shopId = mParams.get("sellerId");
            }

            if (TextUtils.isEmpty(userId)) {
                userId = mParams.get("userId");
            }
            if (TextUtils.isEmpty(userId)) {
                userId = mParams.get("authorId");
            }

            // The source is tried from the Intent first, then the "source" param, then "wfr". The
            // first non-empty value wins.
            if (TextUtils.isEmpty(from)) {
                from = mParams.get("source");
            }
            if (TextUtils.isEmpty(from)) {
                from = mParams.get("wfr");
            }
            if (TextUtils.isEmpty(upVideoId)) {
                upVideoId = mParams.get("upVideoId");
            }
            if (TextUtils.isEmpty(upVideoItemId)) {
                upVideoItemId = mParams.get("upVideoItemId");
            }
            if (TextUtils.isEmpty(feedId)) {
                feedId = mParams.get("feedId");
            }

            // sourceType, showChat and stickyTab are only read for the "/seller_profile" route.
            if (path != null && "/seller_profile".equals(path)) {
                sourceType = mParams.get("sourceType");
            }

            if (path != null && "/seller_profile".equals(path) && mParams.get("showChat") != null) {
                // The value is trimmed before parsing, so " 1 " gives 1. Text such as "abc" throws
                // NumberFormatException, which is swallowed and leaves showChat at its previous
                // value.
                try {
                    showChat = Integer.parseInt(mParams.get("showChat").trim());
                } catch (NumberFormatException e) {
                }
            }

            if (path != null && "/seller_profile".equals(path) && mParams.get("stickyTab") != null) {
                try {
                    stickyTab = Integer.parseInt(mParams.get("stickyTab").trim());
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    /**
     * 每当滚动到一定的距离时，弹出关注pop
     *
     * @param scrollY scrollView滑动距离
     */
    public void onTabScrolled(int scrollY) {
        // Shows the follow pop once the scroll passes scrollPage screen heights. With scrollPage 3
        // and a screen height of 2000, scrollY of 6000 or more posts true. If getAppConf has not
        // run and scrollPage is still 0, any scroll of 0 or more triggers it.
        if (screenHeight == 0) {
            screenHeight = AppUtil.getScreenHeight(AppUtil.getAppContext());
        }
        getShowPopLD();
        //pop未显示且滑动超过 scrollPage 屏时，弹出pop
        if (!Boolean.TRUE.equals(showPopLD.getValue()) && scrollY >= scrollPage * screenHeight) {
            changePopState(true);
        }
    }


    /**
     * 更新pop state
     * true : 弹出pop
     * false : 关闭pop
     */
    public void changePopState(boolean isShow) {
        // postValue lets either the scroll handler or a timer thread call this.
        getShowPopLD();
        showPopLD.postValue(isShow);
    }

    /**
     * Fills the cover URL only when the current bean has none, so an existing cover is never
     * replaced. It does nothing when no bean is set.
     */
    public void updateCover(String coverUrl){
        if (currentShop != null && TextUtils.isEmpty(currentShop.coverUrl)){
            currentShop.coverUrl = coverUrl;
        }
    }

    /**
     * 获取关注pop配置，未配置时使用默认值
     */
    public void getAppConf() {
        // Reads two config entries synchronously on the calling thread. Any exception from either
        // lookup, including reading stayTime from a missing JSON object, skips the remaining
        // assignments. The finally block still replaces any non-positive stayTime with 10 * 1000 =
        // 10000 and any non-positive scrollPage with 3.
        try {
            enableNav = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "VideoJumpSellerWithVideoTab", Boolean.class);
            JSONObject result = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "followPopConfig", JSONObject.class);
            stayTime = result.getIntValue("stayTime");
            scrollPage = result.getIntValue("scrollPage");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stayTime <= 0) {
                stayTime = 10 * 1000;
            }
            if (scrollPage <= 0) {
                scrollPage = 3;
            }
        }
    }


    //改变当前视频
    public void changeCurrentShop(CommonVideoBean commonVideoBean) {
        // Swaps the bean that drives the getters and loaders, then posts true to clearPageLD so
        // observers can reset the page before reloading.
        this.currentShop = commonVideoBean;
        getClearPageLD();
        clearPageLD.postValue(true);
    }

    /**
     * True when either the current bean or the shopId field supplies a non-empty shop id.
     */
    public boolean hasShop() {
        return !TextUtils.isEmpty(getCurrentShop());
    }

    /**
     * Marks the next tracked tab change as manual (clickeType 0) and posts the new tab id. The
     * oldTabId parameter is not read here.
     */
    public void changeTab(int tabId, int oldTabId) {
        clickeType = 0;
        getCurrentTabLD();
        currentTabLD.postValue(tabId);
    }

    /**
     * Tracks only switches to tab 1 while a bean is set. clickeType is reset to 1 on both the
     * success and the exception path, so a manual flag is reported at most once.
     */
    public void tabChangeUT(int tabId) {
        if (tabId == 1 && currentShop != null) {
            JSONObject jsvideo = new JSONObject();
            try {
                jsvideo.put("videoId", currentShop.videoId);
                jsvideo.put("shopId", currentShop.shopId);
                jsvideo.put("itemId", currentShop.itemId);
                jsvideo.put("spoor", currentShop.spoor);
                jsvideo.put("clickType", clickeType);
                jsvideo.put("feedid", currentShop.id);
                clickeType = 1;//切换一次后 把标识置默认值
            } catch (JSONException e) {
                e.printStackTrace();
                clickeType = 1;
            }
            WDUT.trackClickEvent("video_user_icon", jsvideo);
        }
    }

    /**
     * Prefers the bean's shopId when it is non-empty and otherwise returns the shopId field, which
     * may be null.
     */
    public String getCurrentShop() {
        if (currentShop != null && !TextUtils.isEmpty(currentShop.shopId)) {
            return currentShop.shopId;
        }
        return shopId;
    }

    /**
     * Same precedence as getCurrentShop, applied to the bean's videoAuthorId and the userId field.
     */
    public String getCurrentUserId() {
        if (currentShop != null && !TextUtils.isEmpty(currentShop.videoAuthorId)) {
            return currentShop.videoAuthorId;
        }
        return userId;
    }

    /**
     * Loads one page of tab id 3. userId is first refreshed from the bean. With no user id it sets
     * null synchronously, and because LiveData.setValue must run on the main thread, callers must
     * be on it too. The request asks for the head card only when addHeader is true and never asks
     * for video detail.
     */
    public void getPersonalVideos(int page, boolean addHeader) {
        releaseFeed = false;
        if (currentShop != null && !TextUtils.isEmpty(currentShop.videoAuthorId)) {
            userId = currentShop.videoAuthorId;
        }
        if (TextUtils.isEmpty(userId)) {
            getPersonalVideosLD();
            personalVideosLD.setValue(null);
            return;
        }

        personalRequest = new PersonalVideosRequest();
        personalRequest.setLimit(REQUEST_PAGE_LIMIT);
        personalRequest.setPage(page);
        personalRequest.setTabId(3);
        personalRequest.setWithHeadCard(addHeader);
        personalRequest.setUserId(userId);
        personalRequest.setWithVideoDetail(false);
        // subscribeOn moves the network call in map onto the io scheduler, and observeOn delivers
        // the result on the main thread, where the setValue calls below are allowed.
        Observable.just(personalRequest)
                .map(new Function<PersonalVideosRequest, PersonalVideosResult>() {
                    @Override
                    public PersonalVideosResult apply(PersonalVideosRequest personalVideosRequest) throws Exception {
                        // Any exception thrown in this function goes to the error consumer below
                        // instead of the success consumer.
                        ThorResult<PersonalVideosResult> thorResult = ThorManager.getInstance().getService(HomeThorApi.class).getPersonalPage(personalVideosRequest);
                        PersonalVideosResult tempResult = thorResult.getResult();
                        tempResult.traceId = thorResult.getStatus().getTraceId();
                        // The trace id for tab 3 is stored before the result reaches the main
                        // thread, so commitPageEmpty can report it when the page turns out empty.
                        synchronized (traceIds) {
                            traceIds.put(3, tempResult.traceId);
                        }
                        return tempResult;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PersonalVideosResult>() {
                    @Override
                    public void accept(PersonalVideosResult personalVideosResult) throws Exception {
                        getPersonalVideosLD();
                        // With addHeader, the whole reply is parsed as header data and only
                        // headerInfoLD is updated. Otherwise the video items are parsed for tab
                        // "3" using isHost and fansCount, and only personalVideosLD is updated.
                        if (personalVideosResult != null && personalVideosResult.feedDataList != null) {
                            List<HomeBaseFeedBean> dataList = null;
                            if (addHeader) {
                                dataList = personalVideosResult.parseHeaderData();
                            } else {
                                dataList = personalVideosResult.parseVideoListData("3", isHost, fansCount);
                            }
                            if (addHeader) { //全量请求的（传了addHeader为true），返回视频列表 和 header信息
                                getHeaderInfoLD();
                                headerInfoLD.postValue(dataList);
                            } else {
                                personalVideosLD.setValue(dataList); //视频数据
                            }

                        } else {
                            // A reply without feed data publishes an empty list rather than null,
                            // so observers can tell an empty page from a failed request.
                            List<HomeBaseFeedBean> dataList = new ArrayList<>();
                            personalVideosLD.setValue(dataList); //视频数据
                            if (addHeader) { //全量请求的（传了addHeader为true），返回视频列表 和 header信息
                                getHeaderInfoLD();
                                headerInfoLD.setValue(null);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure it records the error with the current user id, then publishes
                        // null to the video list and, for a full request, to the header too.
                        commitErrorEvent(throwable);
                        getPersonalVideosLD();
                        personalVideosLD.setValue(null); //服务端接口失败
                        if (addHeader) {
                            getHeaderInfoLD();
                            headerInfoLD.setValue(null);
                        }
                    }
                });

    }


    /**
     * Identical to getPersonalVideos except that header data is parsed with parseHeaderDataV2.
     * Both write the tab 3 trace id and publish to the same LiveData, so the last reply to arrive
     * wins.
     */
    public void getPersonalVideosV2(int page, boolean addHeader) {
        releaseFeed = false;
        if (currentShop != null && !TextUtils.isEmpty(currentShop.videoAuthorId)) {
            userId = currentShop.videoAuthorId;
        }
        if (TextUtils.isEmpty(userId)) {
            getPersonalVideosLD();
            personalVideosLD.setValue(null);
            return;
        }

        personalRequest = new PersonalVideosRequest();
        personalRequest.setLimit(REQUEST_PAGE_LIMIT);
        personalRequest.setPage(page);
        personalRequest.setTabId(3);
        personalRequest.setWithHeadCard(addHeader);
        personalRequest.setUserId(userId);
        personalRequest.setWithVideoDetail(false);
        Observable.just(personalRequest)
                .map(new Function<PersonalVideosRequest, PersonalVideosResult>() {
                    @Override
                    public PersonalVideosResult apply(PersonalVideosRequest personalVideosRequest) throws Exception {
                        ThorResult<PersonalVideosResult> thorResult = ThorManager.getInstance().getService(HomeThorApi.class).getPersonalPage(personalVideosRequest);
                        PersonalVideosResult tempResult = thorResult.getResult();
                        tempResult.traceId = thorResult.getStatus().getTraceId();
                        synchronized (traceIds) {
                            traceIds.put(3, tempResult.traceId);
                        }
                        return tempResult;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PersonalVideosResult>() {
                    @Override
                    public void accept(PersonalVideosResult personalVideosResult) throws Exception {
                        getPersonalVideosLD();
                        if (personalVideosResult != null && personalVideosResult.feedDataList != null) {
                            List<HomeBaseFeedBean> dataList = null;
                            if (addHeader) {
                                dataList = personalVideosResult.parseHeaderDataV2();
                            } else {
                                dataList = personalVideosResult.parseVideoListData("3", isHost, fansCount);
                            }
                            if (addHeader) { //全量请求的（传了addHeader为true），返回视频列表 和 header信息
                                getHeaderInfoLD();
                                headerInfoLD.postValue(dataList);
                            } else {
                                personalVideosLD.setValue(dataList); //视频数据
                            }

                        } else {
                            List<HomeBaseFeedBean> dataList = new ArrayList<>();
                            personalVideosLD.setValue(dataList); //视频数据
                            if (addHeader) { //全量请求的（传了addHeader为true），返回视频列表 和 header信息
                                getHeaderInfoLD();
                                headerInfoLD.setValue(null);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        commitErrorEvent(throwable);
                        getPersonalVideosLD();
                        personalVideosLD.setValue(null); //服务端接口失败
                        if (addHeader) {
                            getHeaderInfoLD();
                            headerInfoLD.setValue(null);
                        }
                    }
                });

    }

    /**
     * Loads one page of tab id 4 without the head card, leaving the video-detail flag at the
     * request's own default. Unlike the video tab, a reply without feed data publishes null, the
     * same value used for a failure.
     */
    public void getPersonExperience(int page) {
        if (currentShop != null && !TextUtils.isEmpty(currentShop.videoAuthorId)) {
            userId = currentShop.videoAuthorId;
        }
        if (TextUtils.isEmpty(userId)) {
            getPersonalExperienceLD();
            personalExperienceLD.setValue(null);
            return;
        }

        personalRequest = new PersonalVideosRequest();
        personalRequest.setLimit(REQUEST_PAGE_LIMIT);
        personalRequest.setPage(page);
        personalRequest.setTabId(4);
        personalRequest.setWithHeadCard(false);
        personalRequest.setUserId(userId);
        Observable.just(personalRequest)
                .map(new Function<PersonalVideosRequest, PersonalVideosResult>() {
                    @Override
                    public PersonalVideosResult apply(PersonalVideosRequest personalVideosRequest) throws Exception {
                        ThorResult<PersonalVideosResult> thorResult = ThorManager.getInstance().getService(HomeThorApi.class).getPersonalPage(personalVideosRequest);
                        PersonalVideosResult tempResult = thorResult.getResult();
                        tempResult.traceId = thorResult.getStatus().getTraceId();
                        synchronized (traceIds) {
                            traceIds.put(4, tempResult.traceId);
                        }
                        return tempResult;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PersonalVideosResult>() {
                    @Override
                    public void accept(PersonalVideosResult personalVideosResult) throws Exception {
                        getPersonalExperienceLD();
                        if (personalVideosResult != null && personalVideosResult.feedDataList != null) {
                            List<HomeBaseFeedBean> dataList = personalVideosResult.parseVideoListData("4", isHost, fansCount);
                            personalExperienceLD.setValue(dataList);
                        } else {
                            personalExperienceLD.setValue(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        commitErrorEvent(throwable);
                        getPersonalExperienceLD();
                        personalExperienceLD.setValue(null); //服务端接口失败
                    }
                });

    }

    //喜欢列表
    public void getPersonalLikeList(int page) {
        // Loads one page of tab id 5, following the same flow as getPersonExperience: parsed list
        // on success, null for no user, no feed data or failure.
        if (currentShop != null && !TextUtils.isEmpty(currentShop.videoAuthorId)) {
            userId = currentShop.videoAuthorId;
        }
        if (TextUtils.isEmpty(userId)) {
            getPersonalLikeLD();
            personalLikeLD.setValue(null);
            return;
        }

        personalRequest = new PersonalVideosRequest();
        personalRequest.setLimit(REQUEST_PAGE_LIMIT);
        personalRequest.setPage(page);
        personalRequest.setTabId(5);
        personalRequest.setWithHeadCard(false);
        personalRequest.setUserId(userId);
        Observable.just(personalRequest)
                .map(new Function<PersonalVideosRequest, PersonalVideosResult>() {
                    @Override
                    public PersonalVideosResult apply(PersonalVideosRequest personalVideosRequest) throws Exception {
                        ThorResult<PersonalVideosResult> thorResult = ThorManager.getInstance().getService(HomeThorApi.class).getPersonalPage(personalVideosRequest);
                        PersonalVideosResult tempResult = thorResult.getResult();
                        tempResult.traceId = thorResult.getStatus().getTraceId();
                        synchronized (traceIds) {
                            traceIds.put(5, tempResult.traceId);
                        }
                        return tempResult;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PersonalVideosResult>() {
                    @Override
                    public void accept(PersonalVideosResult personalVideosResult) throws Exception {
                        getPersonalLikeLD();
                        if (personalVideosResult != null && personalVideosResult.feedDataList != null) {
                            List<HomeBaseFeedBean> dataList = personalVideosResult.parseVideoListData("5", isHost, fansCount);
                            personalLikeLD.setValue(dataList);
                        } else {
                            personalLikeLD.setValue(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        commitErrorEvent(throwable);
                        getPersonalLikeLD();
                        personalLikeLD.setValue(null); //服务端接口失败
                    }
                });

    }

    /**
     * Every loader's error consumer reports through here, tagging the failure with the current
     * user id.
     */
    private void commitErrorEvent(Throwable throwable){
        TrackUtil.trackProfileFailed(throwable, getCurrentUserId());
    }

    /**
     * Loads one page of tab id 6. A missing user id or a reply without feed data publishes an
     * empty list, while a request failure publishes null.
     */
    public void getPersonalInteract(int page) {
        if (currentShop != null && !TextUtils.isEmpty(currentShop.videoAuthorId)) {
            userId = currentShop.videoAuthorId;
        }
        if (TextUtils.isEmpty(userId)) {
            getPersonalInteractLD();
            personalInteractLD.setValue(new ArrayList<HomeBaseFeedBean>());
            return;
        }

        personalRequest = new PersonalVideosRequest();
        personalRequest.setLimit(REQUEST_PAGE_LIMIT);
        personalRequest.setPage(page);
        personalRequest.setTabId(6);
        personalRequest.setWithHeadCard(false);
        personalRequest.setUserId(userId);
        Observable.just(personalRequest)
                .map(new Function<PersonalVideosRequest, PersonalVideosResult>() {
                    @Override
                    public PersonalVideosResult apply(PersonalVideosRequest personalVideosRequest) throws Exception {
                        ThorResult<PersonalVideosResult> thorResult = ThorManager.getInstance().getService(HomeThorApi.class).getPersonalPage(personalVideosRequest);
                        PersonalVideosResult tempResult = thorResult.getResult();
                        tempResult.traceId = thorResult.getStatus().getTraceId();
                        synchronized (traceIds) {
                            traceIds.put(6, tempResult.traceId);
                        }
                        return tempResult;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PersonalVideosResult>() {
                    @Override
                    public void accept(PersonalVideosResult personalVideosResult) throws Exception {
                        getPersonalInteractLD();
                        if (personalVideosResult != null && personalVideosResult.feedDataList != null) {
                            List<HomeBaseFeedBean> dataList = personalVideosResult.parseVideoListData("6", isHost, fansCount);
                            personalInteractLD.setValue(dataList);
                        } else {
                            personalInteractLD.setValue(new ArrayList<HomeBaseFeedBean>());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        commitErrorEvent(throwable);
                        getPersonalInteractLD();
                        personalInteractLD.setValue(null); //服务端接口失败
                    }
                });

    }

    /**
     * Loads one page of tab id 7 using a local request, so personalRequest is left untouched.
     * Unlike the other loaders, it checks only whether the result is null, not feedDataList. It
     * also stores the trace id on the main thread, and only after a non-null result arrives.
     */
    public void getPersonalFeed(int page) {
        if (page == 1) {
            lastTimeStr = "";
            lastYear = 0;
        }
        if (currentShop != null && !TextUtils.isEmpty(currentShop.videoAuthorId)) {
            userId = currentShop.videoAuthorId;
        }
        if (TextUtils.isEmpty(userId)) {
            getPersonalFeedLD();
            personalFeedLD.setValue(null);
            return;
        }

        PersonalVideosRequest request = new PersonalVideosRequest();
        request.setLimit(REQUEST_PAGE_LIMIT);
        request.setPage(page);
        request.setTabId(7);
        request.setWithHeadCard(false);
        request.setUserId(userId);
        Observable.just(request)
                .map(new Function<PersonalVideosRequest, PersonalVideosResult>() {
                    @Override
                    public PersonalVideosResult apply(PersonalVideosRequest personalVideosRequest) throws Exception {
                        ThorResult<PersonalVideosResult> thorResult = ThorManager.getInstance().getService(HomeThorApi.class).getPersonalPage(personalVideosRequest);
                        PersonalVideosResult tempResult = thorResult.getResult();
                        tempResult.traceId = thorResult.getStatus().getTraceId();
                        return tempResult;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PersonalVideosResult>() {
                    @Override
                    public void accept(PersonalVideosResult personalVideosResult) throws Exception {
                        getPersonalFeedLD();
                        if (personalVideosResult == null) {
                            personalFeedLD.setValue(null);
                        } else {
                            synchronized (traceIds) {
                                traceIds.put(7, personalVideosResult.traceId);
                            }
                            List<HomeBaseFeedBean> personalFeeds = personalVideosResult.parseVideoListData("7", isHost,fansCount);
                            personalFeedLD.setValue(personalFeeds);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        commitErrorEvent(throwable);
                        getPersonalFeedLD();
                        personalFeedLD.setValue(null); //服务端接口失败
                    }
                });

    }

    //修改个人信息
    public void editPersonalProfile(final int editType, String userDesc, String userBgImg) {
        // editType 1 updates the introduction and editType 0 updates the background; any other
        // value returns before anything is posted or saved. The cached login profile is updated
        // and the request is posted before doUpdate runs. Observers therefore see the change
        // immediately, whatever the server later answers, since both listener methods are empty.
        EditPersonalInfoRequest request = new EditPersonalInfoRequest();
        if (editType == 1) {
            request.introduction = userDesc;
            WdLogin.getInstance().updateUserBio(userDesc);
        } else if (editType == 0) {
            request.background = userBgImg;
            WdLogin.getInstance().updateUserBackground(userBgImg);
        } else {
            return;
        }
        request.editType = editType;
        getEditProfileLiveData();
        editProfileLD.postValue(request);
        WdLogin.getInstance().doUpdate(new WdLogin.OnUpdateUserInfoListener() {
            @Override
            public void onUpdateFinish(boolean isUpdated) {
            }

            @Override
            public void onUpdateFail(ACException exception) {

            }
        });
    }

    /**
     * Only state 1 is reported, as a video detail failure for the given shop.
     */
    private void commitVideoQualityUt(Throwable throwable, String shopId, int state) {
        switch (state) {
            case 1:
                TrackUtil.trackRequestFailed(throwable, "seller_profile_page", "video_detail_failed", state, shopId, "", 0);
                break;
            default:
                break;
        }
    }


    // 上传图片
    public void uploadBgImg(File file) {
        // A null file is ignored. A successful upload with a non-empty URL stores that URL as the
        // background through editPersonalProfile with editType 0. An upload error shows the
        // returned message as a toast.
        if (file == null) return;
        WDBUploadAgent.uploadImage(AppUtil.getAppContext(), file, new WDBUploadAgent.Callback<String>() {
            @Override
            public void onSuccess(String s, Map<String, String> map) {
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                editPersonalProfile(0, "", s);
            }

            @Override
            public void onError(int i, String s) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), s);
            }
        }, null);
    }

    /**
     * Asks for up to 12 similar users for the current user id. Observable.just resolves the
     * service on the calling thread, while getSimilarUser itself runs on the io scheduler.
     */
    public void getSimilarUsers() {
        final SimpleUserIdRequest request = new SimpleUserIdRequest();
        request.setUserId(getCurrentUserId());
        request.setLimit(12);
        Observable.just(ThorManager.getInstance().getService(HomeThorApi.class))
                .subscribeOn(Schedulers.io())
                .map(new Function<HomeThorApi, SimilarUserResponse>() {
                    @Override
                    public SimilarUserResponse apply(HomeThorApi api) throws Exception {
                        ThorResult<SimilarUserResponse> thorResult = api.getSimilarUser(request);
                        return thorResult.getResult();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SimilarUserResponse>() {
                    @Override
                    public void accept(SimilarUserResponse response) throws Exception {
                        getSimilarUserLD();
                        // The response is published only when it lists at least 6 users. With
                        // fewer, the previous value is left in place, so the section is not shown
                        // with a short list.
                        if (response != null && response.userList != null && response.userList.size() >= 6) {
                            similarUserLD.postValue(response);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        similarUserLD.setValue(null);
                    }
                });
    }

    /**
     * Reads the flag from the bean when one is set, otherwise from the copy kept by
     * updateCollectState.
     */
    public boolean getCollectState() {
        if (currentShop == null) {
            return isCollected;
        } else {
            return currentShop.isCollected;
        }
    }

    /**
     * Needs a header list whose first element is a PersonalHeaderModel with a feed. Otherwise it
     * returns without opening anything and without calling the listener. The ShareDO it builds has
     * user and tracking info, then link, poster and text panels in that order, and an extension
     * map keyed "passPhase".
     */
    public void sharePersonalPage(final WDBShareManager.ShareResultListener listener) {
        getHeaderInfoLD();
        if (headerInfoLD.getValue() == null || headerInfoLD.getValue().isEmpty() || !(headerInfoLD.getValue().get(0) instanceof PersonalHeaderModel)) {
            return;
        }
        PersonalHeaderModel headerModel = (PersonalHeaderModel) headerInfoLD.getValue().get(0);
        if (headerModel == null || headerModel.feed == null) return;
        ShareDO sdo = new ShareDO();
        ShareDO.ShareUserInfo userInfo = new ShareDO.ShareUserInfo();
        userInfo.from = "shop";
        userInfo.wdFriendTitle = headerModel.feed.shopName;
        userInfo.wdFriendSubTitle = "这家店不错，进来看看吧";
        ShareDO.ShareUtInfo utInfo = new ShareDO.ShareUtInfo();
        utInfo.from = "shop";
        utInfo.id = headerModel.feed.shopId;
        userInfo.utInfo = utInfo;
        sdo.userInfo = userInfo;

        ShareLinkPanelBean shareLinkPanelBean = new ShareLinkPanelBean();
        ShareLinkPanelBean.LinkPanel linkPanel = new ShareLinkPanelBean.LinkPanel();
        linkPanel.imageUrl = headerModel.feed.getFinalLogoStr();
        linkPanel.scene = "1_2_3_4_15_18_102_6";
        linkPanel.url = headerModel.feed.shareUrl;
        linkPanel.content = AppUtil.getAppContext().getResources().getString(R.string.wdb_homepage_personal_page_des);
        linkPanel.title = headerModel.feed.getFinalNameStr() + AppUtil.getAppContext().getResources().getString(R.string.wdb_homepage_personal_page_title);
        shareLinkPanelBean.content = linkPanel;
        shareLinkPanelBean.panelType = 1;
        shareLinkPanelBean.desc = "链接分享";

        SharePosterPanelBean sharePosterPanelBean = new SharePosterPanelBean();
        SharePosterPanelBean.PosterPanel posterPanel = new SharePosterPanelBean.PosterPanel();
        JSONArray jsonArray = new JSONArray();
        PersonTemplateModel oneModel = new PersonTemplateModel();
        PersonTemplateModel.TemplateOneBean templateOneBean = new PersonTemplateModel.TemplateOneBean();
        templateOneBean.userBgImgUrl = headerModel.feed.shopFrontCover;
        templateOneBean.userLogo = headerModel.feed.getFinalLogoStr();
        templateOneBean.userName = headerModel.feed.shopName;
        templateOneBean.creatorTalent = headerModel.feed.creatorTalent;
        templateOneBean.userNote = headerModel.feed.shopNote;
        // fansCount is a long narrowed to int here, so a count above 2147483647 would wrap around.
        templateOneBean.userFansCount = (int) fansCount;
        oneModel.content = templateOneBean;
        oneModel.postType = 8;
        oneModel.desc = "个人主页海报";
        // The poster panel carries a single template model, post type 8, built from the header
        // feed.
        jsonArray.add(oneModel);
        posterPanel.postList = jsonArray;
        posterPanel.scene = "1_2_5_7";
        posterPanel.url = headerModel.feed.shareUrl;
        sharePosterPanelBean.content = posterPanel;
        sharePosterPanelBean.panelType = 2;

        // Panels are added in display order: link (panelType 1), poster (panelType 2), then text
        // (panelType 4).
        JSONArray panels = new JSONArray();
        panels.add(shareLinkPanelBean);
        panels.add(sharePosterPanelBean);

        ShareTextPanelBean shareTextPanelBean = new ShareTextPanelBean();
        ShareTextPanelBean.TextPanel textPanel = new ShareTextPanelBean.TextPanel();
        textPanel.scene = "1_2_3_5";
        shareTextPanelBean.content = textPanel;
        shareTextPanelBean.panelType = 4;
        panels.add(shareTextPanelBean);
        sdo.panelList = panels;
        sdo.panelStyle = 1;
        // The pass-phrase data is nested as its own string map under the "passPhase" key of
        // extensionInfo.
        Map<String, String> map = new HashMap<>();
        map.put("share_content_id", headerModel.feed.shopId);
        map.put("type", "passphase_creator");
        Map<String, Object> param = new HashMap<>();
        param.put("passPhase", map);
        sdo.extensionInfo = param;
        WDBShareManager.jumpToSharePanel(AppUtil.getAppContext(), sdo);
    }

    /**
     * Uses org.json rather than the JSON type used elsewhere, because its put declares the checked
     * JSONException caught below.
     */
    public void commitShareResult(int typeId) {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("actionName", "go_share");
            jsonObject.put("userId", getCurrentUserId());
            jsonObject.put("shareTo", typeId);
            jsonObject.put("shareType", "3");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("share", jsonObject);
    }

    /**
     * Reports an empty page with the trace id of that tab's latest reply. If no reply has been
     * recorded for the tab yet, it sends "".
     */
    public void commitPageEmpty(int tabId) {
        synchronized (traceIds) {
            TrackUtil.trackProfileEmpty(traceIds.get(tabId, ""), getCurrentUserId());
        }
    }

    /**
     * Same lookup as commitPageEmpty, but it also sends the tab id as a string, e.g. 5 becomes
     * "5".
     */
    public void commitTabEmpty(int tabId){
        synchronized (traceIds) {
            TrackUtil.trackProfileTabEmpty(traceIds.get(tabId,""), getCurrentUserId(), tabId + "");
        }
    }

    /**
     * Any negative code counts as a network error, so -1 gives true and 0 gives false.
     */
    private boolean isNetWorkError(int code) {
        return code < 0;
    }
}
