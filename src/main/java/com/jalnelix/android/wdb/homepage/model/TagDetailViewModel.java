/*
 * Holds the state behind a tag detail screen. It reads tag parameters from the launching intent,
 * fetches shops for the tag page by page through a remote service on an io thread, and publishes
 * the results through LiveData on the main thread. Callers run loadBaseData first and then
 * getFeedListData. The page number, hasNext, share info and tag info are state that each response
 * updates, and shareTag and the history methods read it. The class also reads and saves per-user
 * tag history, counts and finishes stacked tag detail activities to offer a close button, and
 * reports analytics; getUserId must fill userId before the history methods do anything.
 */
package com.jalnelix.android.wdb.homepage.model;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.request.ShopSearchByTagRequest;
import com.jalnelix.android.wdb.homepage.ui.TagDetailActivity;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.homepage.widget.TagHistoryCache;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.JalneLixShare;
import com.jalnelix.android.wdb.share.JalneLixShareHelper;
import com.jalnelix.login.WdLogin;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagDetailViewModel extends ViewModel implements Serializable {

    /**
     * Any type other than SEND_REQUEST_LOAD_MORE restarts paging at page 1 in getFeedListData, so
     * refresh and retry behave the same.
     */
    public final static int SEND_REQUEST_REFRESH = 1;
    public final static int SEND_REQUEST_LOAD_MORE = 2;
    public final static int SEND_REQUEST_RETRY = 3;
    /**
     * Number of items requested for each page.
     */
    public final static int PAGE_LIMIT = 10;
    /**
     * The LiveData fields are created lazily by their getters, so code calls the matching getter
     * before each setValue to make sure the field is not null.
     */
    private MutableLiveData<List<ShopTagsItemBean.TagDetailInfo>> tagHistoryLD;
    private MutableLiveData<Boolean> showCloseLD;
    private MutableLiveData<List<HomeBaseFeedBean>> feedListLD;
    private MutableLiveData<ShopTagsItemBean.TagDetailInfo> tagInfoLD;
    /**
     * Share data from the latest non-null response; shareTag does nothing while it is null or has
     * no share URL.
     */
    private ShopTagsItemBean.TagShareInfo shareInfo;
    private String tagName;
    private String tagId;
    private String shopId;
    private String city;
    private String from;
    private String userId;
    private int cityWide;
    /**
     * The async callbacks read this field when they run, so they see the type of the most recent
     * getFeedListData call rather than the call that started their own request.
     */
    private int requestType;
    /**
     * Taken from the tag info of the latest refresh or retry response.
     */
    private int tagType = 0;
    /**
     * The 1-based page number of the latest request, stepped back when a load-more fails.
     */
    private int mPage = 1;
    /**
     * Counts local feeds (cityWide == 0) seen so far and is reset when a load restarts at page 1.
     * Once it is above zero, getDividerData returns lists untouched, so at most one divider is
     * added per load from page 1.
     */
    private int normalCount = 0;
    /**
     * Copied from each response, and false when the response is null.
     */
    private boolean hasNext = false;


    /**
     * Intent extras take priority. The map only fills tagName and tagId when the intent left them
     * empty, and from is only ever set from the map, and only while it is still empty.
     */
    public void loadBaseData(Intent intent, Map<String, String> map) {
        tagName = intent.getStringExtra("tagName");
        tagId = intent.getStringExtra("tagId");
        shopId = intent.getStringExtra("shopId");
        city = intent.getStringExtra("city");
        cityWide = intent.getIntExtra("cityWide", 0);
        // Without a city in the intent, falls back to the stored home city name.
        if (TextUtils.isEmpty(city)) {
            city = FileUtil.loadString(AppUtil.getAppContext(), "home_city_name");
        }
        if (map != null) {
            if (TextUtils.isEmpty(tagName)) {
                tagName = map.get("tagName");
            }
            if (TextUtils.isEmpty(tagId)) {
                tagId = map.get("tagId");
            }
            if (TextUtils.isEmpty(from)) {
                from = map.get("from");
            }
        }
        // Clears tag info from any earlier load, so observers see null until the next response
        // arrives.
        getTagInfoLD();
        tagInfoLD.setValue(null);
    }

    public LiveData<List<ShopTagsItemBean.TagDetailInfo>> getTagHistoryLD() {
        if (tagHistoryLD == null) {
            tagHistoryLD = new MutableLiveData<>();
        }
        return tagHistoryLD;
    }

    public LiveData<Boolean> getShowCloseLD() {
        if (showCloseLD == null) {
            showCloseLD = new MutableLiveData<>();
        }
        return showCloseLD;
    }


    public LiveData<List<HomeBaseFeedBean>> getFeedListLD() {
        if (feedListLD == null) {
            feedListLD = new MutableLiveData<>();
        }
        return feedListLD;
    }

    public LiveData<ShopTagsItemBean.TagDetailInfo> getTagInfoLD() {
        if (tagInfoLD == null) {
            tagInfoLD = new MutableLiveData<>();
        }
        return tagInfoLD;
    }

    public String getCityName() {
        return city;
    }

    public String getTagName() {
        return tagName;
    }

    public String getTagId() {
        return tagId;
    }

    public String getFrom() {
        return from;
    }

    public int getRequestType() {
        return requestType;
    }

    public int getCityWide() {
        return cityWide;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    public int getmPage() {
        return mPage;
    }

    public int getTagType() {
        return tagType;
    }

    /**
     * The stack count is taken on an io thread and handled on the main thread. Because
     * getTagActivityCount checks only three entries, the close button is shown only when all three
     * top entries are tag detail pages. A failure leaves showCloseLD unchanged.
     */
    public void updateCloseBtn() {
        Observable.just(true).map(new Function<Boolean, Integer>() {
            @Override
            public Integer apply(Boolean aBoolean) throws Exception {
                return getTagActivityCount();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer >= 3) {
                    getShowCloseLD();
                    showCloseLD.setValue(true);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    /**
     * Page state is stepped before the request is sent: a load-more goes from page n to n+1, and
     * any other type resets to page 1 and clears normalCount so the divider can be placed again.
     * The request is built on the calling thread, runs on an io thread, and its outcome is handled
     * on the main thread.
     */
    public void getFeedListData(final int requestType) {
        this.requestType = requestType;
        if (this.requestType == SEND_REQUEST_LOAD_MORE) {
            mPage++;
        } else {
            mPage = 1;
            normalCount = 0;
        }
        final ShopSearchByTagRequest param = new ShopSearchByTagRequest();
        param.tagName = tagName;
        // tagId and shopId are sent only when non-empty; tagName and city are always copied, even
        // when null.
        if (!TextUtils.isEmpty(tagId)) param.tagId = tagId;
        if (!TextUtils.isEmpty(shopId)) param.topShopId = shopId;
        param.city = city;
        param.cityWide = cityWide;
        param.limit = PAGE_LIMIT;
        param.page = mPage;

        Observable.just(ThorManager.getInstance().getService(melrelor.api3.HomeThorApi.class))
                .subscribeOn(Schedulers.io())
                .map(new Function<melrelor.api3.HomeThorApi, ShopTagsItemBean>() {
                    @Override
                    public ShopTagsItemBean apply(melrelor.api3.HomeThorApi api) throws Exception {
                        // The result's status is copied onto the bean so the tracking call can
                        // report it.
                        ThorResult<ShopTagsItemBean> result = ThorManager.getInstance()
                                .getService(melrelor.api3.HomeThorApi.class)
                                .searchShopByTag(param);
                        ShopTagsItemBean bean = result.getResult();
                        bean.status = result.getStatus();
                        return bean;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ShopTagsItemBean>() {
                    @Override
                    public void accept(ShopTagsItemBean bean) throws Exception {
                        getFeedListLD();
                        if (bean != null) {
                            // Builds feedListData from the raw feedDatas before the divider step
                            // reads it.
                            bean.parseFeedList(bean.feedDatas);
                            shareInfo = bean.shareDO;
                            int count = null == bean.feedDatas ? 0 : bean.feedDatas.size();
                            // Tag info, tagType and history change only on refresh or retry, so
                            // loading later pages neither saves the tag again nor replaces the
                            // header info.
                            if (TagDetailViewModel.this.requestType != SEND_REQUEST_LOAD_MORE && bean.tagInfo != null) {
                                saveHistory(bean.tagInfo, count);
                                getTagInfoLD();
                                tagInfoLD.setValue(bean.tagInfo);
                                tagType = bean.tagInfo.tagType;
                            }
                            hasNext = bean.hasNext;
                            TrackUtil.trackTagLoad(count, mPage, hasNext, tagId, bean.status);
                        } else {
                            hasNext = false;
                            TrackUtil.trackTagLoad(0, mPage, hasNext, tagId, bean.status);
                        }
                        // Posts the page's items, with a divider added when a city-wide search
                        // first reaches a local feed.
                        feedListLD.setValue(getDividerData(bean.feedListData, cityWide == 1, bean.hasNext));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                        // Steps a failed load-more back so the next load-more asks for the same
                        // page; a failed request for page 3 leaves mPage at 2. Null is posted for
                        // every failure so observers can tell the load did not succeed.
                        if (TagDetailViewModel.this.requestType == SEND_REQUEST_LOAD_MORE) {
                            mPage--;
                        }
                        getFeedListLD();
                        feedListLD.setValue(null);
                    }
                });
    }

    /**
     * Returns the list unchanged for a search that is not city-wide, or once a local feed has been
     * seen since the last page-1 load. Otherwise it copies the list and, at the first frontType 16
     * item whose feed has cityWide 0, counts that item and puts a divider in front of it, except
     * when it is the very first item of page 1. For example, on page 1 such an item at index 3
     * gets a divider before it and at index 0 gets none, while on page 2 even index 0 gets one.
     */
    private List<HomeBaseFeedBean> getDividerData(List<HomeBaseFeedBean> feedListData, boolean isGlobalSearch, boolean hasNext) {
        if (!isGlobalSearch || normalCount > 0) {
            return feedListData;
        }
        List<HomeBaseFeedBean> list = new ArrayList<>();
        for (int i = 0; i < feedListData.size(); i++) {
            HomeBaseFeedBean bean = feedListData.get(i);
            if (normalCount == 0 && bean.frontType == 16 && ((GoodShopItemsFeedFlowBean) bean).feed.cityWide == 0) {
                normalCount++;
                if (mPage != 1 || i != 0) {
                    HomeDividerModel model = new HomeDividerModel();
                    // Divider items use frontType 999 and take their title from the string
                    // resources.
                    model.frontType = 999;
                    model.feed = new HomeDividerModel.HomeDividerBean();
                    model.feed.title = AppUtil.getAppContext().getString(R.string.wdb_homepage_default_tag_divider);
                    list.add(model);
                }
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * 获取栈顶3个页面中标签详情页的数量（页面栈不超过3个时为0）
     *
     * @return 标签详情页数量
     */
    public int getTagActivityCount() {
        // Only the three most recently launched entries are checked: with size 5 the loop looks at
        // indices 4, 3 and 2. An entry whose activity has been cleared does not count as a tag
        // page.
        List<WeakReference<Activity>> list = getLaunchedActivityList();
        int size = list.size();
        if (size <= 3) {
            return 0;
        }
        int count = 0;
        int i = size - 1;
        for (; i >= size - 3; i--) {
            WeakReference<Activity> ref = list.get(i);
            if (ref.get() instanceof TagDetailActivity) {
                count++;
            }
        }
        return count;
    }

    /**
     * Refreshes userId from the login info when logged in and otherwise keeps the earlier value.
     * The return value says whether a user id is now known, and updateTagHistory and saveHistory
     * both use the userId filled in here.
     */
    public boolean getUserId() {
        if (AuthorityManager.isLogin(AppUtil.getAppContext())) {
            userId = WdLogin.getInstance().getUserInfo().info.userId;
        }
        return !TextUtils.isEmpty(userId);
    }

    /**
     * Does nothing until getUserId has filled userId. The cached tags are read on an io thread and
     * posted to tagHistoryLD on the main thread, and a failed read leaves it unchanged.
     */
    public void updateTagHistory() {
        if (TextUtils.isEmpty(userId)) return;
        Observable.just(userId).map(new Function<String, List<ShopTagsItemBean.TagDetailInfo>>() {
            @Override
            public List<ShopTagsItemBean.TagDetailInfo> apply(String s) throws Exception {
                if (TextUtils.isEmpty(s)) {
                    return null;
                } else {
                    return TagHistoryCache.getInstance().loadTags(s);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ShopTagsItemBean.TagDetailInfo>>() {
                    @Override
                    public void accept(List<ShopTagsItemBean.TagDetailInfo> tagDetailInfos) throws Exception {
                        getTagHistoryLD();
                        tagHistoryLD.setValue(tagDetailInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Saves the tag and its feed count for the current user; nothing is saved on load-more or for
     * null tag info.
     */
    public void saveHistory(ShopTagsItemBean.TagDetailInfo tagDetailInfo, int feedsize) {
        if (requestType != SEND_REQUEST_LOAD_MORE && tagDetailInfo != null) {
            TagHistoryCache.getInstance().saveTagDetail(tagDetailInfo, feedsize, userId);
        }
    }

    /**
     * An activityCount of -1 skips the report. Otherwise the count is sent as text under
     * triggerType for a button click, or under closeTyp for a close.
     */
    public void commitHistoryEvent(boolean btnClick, int activityCount) {
        if (activityCount == -1) {
            return;
        }
        if (btnClick) {
            Map<String, String> map = new HashMap<>();
            map.put("triggerType", activityCount + "");
            WDUT.commitClickEvent("tag_footprint_up", map);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("closeTyp", activityCount + "");
            WDUT.commitClickEvent("tag_footprint_close", map);
        }
    }

    /**
     * With more than three launched entries, finishes every tag detail activity except the topmost
     * entry, because the loop starts one below the top. With three or fewer entries nothing is
     * finished.
     */
    public void destroyStackActivities() {
        List<WeakReference<Activity>> list = getLaunchedActivityList();
        int size = list.size();
        if (size <= 3) {
            return;
        }
        int i = size - 2;
        for (; i >= 0; i--) {
            WeakReference<Activity> ref = list.get(i);
            Activity activity = ref.get();
            if (activity instanceof TagDetailActivity) {
                activity.finish();
            }
        }
    }

    /**
     * The list comes from the application only when it is a KDApplication; otherwise the result is
     * null.
     */
    public List<WeakReference<Activity>> getLaunchedActivityList() {
        List<WeakReference<Activity>> result;
        Application ap = Globals.getApplication();
        if (ap instanceof KDApplication) {
            result = ((KDApplication) ap).getLaunchedActivityList();
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The from value goes under the tagType key, and cityName holds the real city only for a
     * city-wide search and "-1" otherwise.
     */
    public void updatePage() {
        HashMap<String, String> mapParams = new HashMap<>(1);
        mapParams.put("tagId", tagId);
        mapParams.put("tagType", from);
        if (cityWide == 1) {
            mapParams.put("cityName", city);
        } else {
            mapParams.put("cityName", "-1");
        }
        WDUT.updatePageProperties(mapParams);
    }


    /**
     * share tag
     *
     * @param sharingPlatform 分享平台
     */

    public void shareTag(int sharingPlatform) {

        // When the share info leaves a field empty, the title and description fall back to string
        // resources and the image falls back to a fixed default.
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.h5ShareUrl)) {
            String title;
            String h5ShareDesc;
            String imageUrl;
            if (!TextUtils.isEmpty(shareInfo.h5ShareTitle)) {
                title = shareInfo.h5ShareTitle;
            } else {
                title = AppUtil.getAppContext().getResources().getString(R.string.wdb_homepage_default_tag_title);
            }
            if (!TextUtils.isEmpty(shareInfo.h5ShareDesc)) {
                h5ShareDesc = shareInfo.h5ShareDesc;
            } else {
                h5ShareDesc = AppUtil.getAppContext().getResources().getString(R.string.wdb_homepage_default_tag_content);
            }
            if (!TextUtils.isEmpty(shareInfo.h5ShareImg)) {
                imageUrl = shareInfo.h5ShareImg;
            } else {
                imageUrl = "https://si.geilicdn.com/hz_img_008d00000164013e603e0a02685e_218_218_unadjust.png";
            }
            // Platform 2 uses the title as title and "title | description" as text, platform 5
            // sends an empty title and "title description" as text, and the other platforms except
            // 15 send title and description as they are.
            switch (sharingPlatform) {
                case 2:
                    ShareJump.share(AppUtil.getAppContext(), title, title + " | " + h5ShareDesc, imageUrl, shareInfo.h5ShareUrl, sharingPlatform);
                    break;
                case 5:
                    ShareJump.share(AppUtil.getAppContext(), "", title + " " + h5ShareDesc, imageUrl, shareInfo.h5ShareUrl, sharingPlatform);
                    break;
                case 15:
                    // Platform 15 goes through JalneLixShare rather than ShareJump.
                    JalneLixShare.Builder builder = new JalneLixShare.Builder();
                    builder.setContent(title)
                            .setTag(JalneLixShare.FixTag.getShareTag("", h5ShareDesc))
                            .setPicUrl(imageUrl)
                            .setJumpUrl(shareInfo.h5ShareUrl);
                    JalneLixShareHelper.toShare(builder.build(), AppUtil.getAppContext());
                    break;
                default:
                    ShareJump.share(AppUtil.getAppContext(), title, h5ShareDesc, imageUrl, shareInfo.h5ShareUrl, sharingPlatform);
                    break;
            }
        }
    }


}
