/*
 * Drives a short-video detail list. It builds request maps from the params bound by the caller,
 * calls the video detail and delete services, and reports results through LiveData. bindParams
 * must run before loadFeedVideoList, the opt getters or isFromStart, since all of them read
 * params. A request is page based when params has no fromId, and cursor based otherwise, using
 * fromId, fromAuthorId, backward and lastReqTime. videoPage and lastReqTime persist between calls,
 * and errors and delete outcomes both go to errorMutableLiveData, told apart by grade and
 * exception code.
 */
package com.jalnelix.android.wdb.homepage.model;

import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorCode;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.NullMap;
import melrelor.api3.HomeThorApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短视频ViewModel
 */
public class FeedVideoViewModel extends ViewModel {


    //请求数据code
    public static final int NETWORK = 0;
    //视频详情请求错误
    public static final int DETAIL = 1;
    //关注错误
    public static final int FOLLOW = 2;

    //点赞错误
    public static final int LIKE = 3;

    //内容删除
    public static final int DELETE = 4;

    //每页条数
    private static final int VIDEO_PAGE_NUM = 10;
    //视频详情列表页参数
    public Map<String, String> params;
    //视频列表页码
    public int videoPage = 0;
    //视频列表数据载体
    public MutableLiveData<Pair<Integer, FeedVideoListBean>> videoListMutableLiveData = new MutableLiveData<>();
    //评论列表数据载体
    public MutableLiveData<FeedCommentsBean> mCommentLiveData = new MutableLiveData<>();
    //错误回调
    public MutableLiveData<Error> errorMutableLiveData = new MutableLiveData<>();


    public @interface ErrorCode {

    }


    //上次请求时间
    private long lastReqTime;

    /**
     * 记录搜集的参数
     *
     * @param params
     */
    public void bindParams(Map<String, String> params) {
        // Stores the caller's map itself, so the isNeedRecommend rewrite in loadFeedVideoList also
        // changes the caller's map.
        this.params = params;
    }

    /**
     * @param isNeedMoreRefresh 对应请求参数 backward
     */
    public void loadFeedVideoList(final boolean isNeedMoreRefresh, String fromId, String fromAuthorId) {
        //将 isNeedRecommend 的 0/1 转为 false/true
        if (params.get("isNeedRecommend") != null) {
            // Only the exact strings "0" and "1" are rewritten, to "false" and "true"; any other
            // value is sent as given.
            String needRecommend = params.get("isNeedRecommend");
            if ("0".equals(needRecommend)) {
                params.put("isNeedRecommend", "false");
            } else if ("1".equals(needRecommend)) {
                params.put("isNeedRecommend", "true");
            }
        }
        // All bound params are copied in first, so the keys set below override any of the same
        // name.
        final Map<String, Object> videoParams = new HashMap<>(5);

        videoParams.putAll(params);

        String spaceCode = params.get("spaceCode");
        if (spaceCode != null && spaceCode.length() > 0) {
            // Any non-empty spaceCode forces sourceType to "4", replacing a sourceType taken from
            // params.
            videoParams.put("sourceType", "4");
        }

        videoParams.put("needFromData", false);

        // Example: the caller passes no fromId but params holds fromId "f1". The request then
        // takes f1 and params' fromAuthorId and asks for backward data including the from item. It
        // stamps lastReqTime from params, or from the current time when that value is empty; a
        // non-numeric value throws NumberFormatException.
        if (TextUtils.isEmpty(fromId) && !isFromStart()) {
            fromId = optFromId();
            fromAuthorId = optAuthorId();
            videoParams.put("backward", true);
            lastReqTime = TextUtils.isEmpty(params.get("lastReqTime")) ? System.currentTimeMillis() : Long.parseLong(params.get("lastReqTime"));
            videoParams.put("needFromData", true);
        }

        if (isFromStart()) {
            // Page mode: videoPage starts at 0 and rises by one after each non-null response.
            videoParams.put("page", videoPage);
        } else {
            // Otherwise the request uses a cursor: direction from isNeedMoreRefresh, or backward
            // when set above, plus the stored lastReqTime.
            videoParams.put("backward", isNeedMoreRefresh || Boolean.TRUE.equals(videoParams.get("backward")));
            // lastReqTime is set only in the branch above, so a cursor request that skips it
            // reuses the earlier stamp, or 0 if none was made.
            videoParams.put("lastReqTime", lastReqTime);
            if (!TextUtils.isEmpty(fromId)) {
                videoParams.put("fromId", fromId);
            }
            if (!TextUtils.isEmpty(fromAuthorId)) {
                videoParams.put("fromAuthorId", fromAuthorId);
            }
        }

        // pageSize is 20 when params' sourceId is "5", and 10 otherwise.
        videoParams.put("pageSize", "5".equals((String) params.get("sourceId")) ? 20 : 10);

        ThorManager.getInstance().getService(HomeThorApi.class).getVideoDetail(videoParams, new ThorCallback<FeedVideoListBean>() {
            @Override
            public void onSuccess(ThorStatus code, FeedVideoListBean responseBean) {

                if (responseBean == null) {
                    // The first value gives the direction: 1 when isNeedMoreRefresh is set, -1
                    // otherwise. A null body is still reported, with a null bean.
                    videoListMutableLiveData.setValue(new Pair<Integer, FeedVideoListBean>(isNeedMoreRefresh ? 1 : -1, null));
                    return;
                }
                // The response is patched before posting. A missing spoor on the first video takes
                // the bound one, and every video gets the response's compareBucket.
                fixSpoorValue(responseBean.videoList);
                addValueToItemData(responseBean);
                Pair<Integer, FeedVideoListBean> pair = new Pair<>(isNeedMoreRefresh ? 1 : -1, responseBean);
                videoListMutableLiveData.setValue(pair);
                videoPage++;
            }

            @Override
            public void onFailure(ThorException e) {
                // Request failures are reported with grade DETAIL.
                errorMutableLiveData.setValue(new Error(DETAIL, e));
            }
        });
    }

    /**
     * 删除动态
     *
     * @param feedId   内容id
     * @param authorId 作者Id
     */
    public void doFeedDelete(long feedId, String authorId) {
        // Nothing is sent or reported when feedId is 0 or authorId is empty.
        if (feedId == 0 || TextUtils.isEmpty(authorId)) {
            return;
        }


        Map<String, String> params = new NullMap<>(2);
        params.put("authorId", authorId);
        params.put("feedId", String.valueOf(feedId));

        ThorManager.getInstance().getService(HomeThorApi.class)
                .deleteFeed(params, new ThorCallback<DeleteFeedRes>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, DeleteFeedRes res) {
                        // A response whose success flag is false posts nothing.
                        if (res.success) {
                            //处理删除成功
                            ThorException e = new ThorException(ThorCode.DEFAULT_ERROR);
                            e.setCode(1624);
                            e.setMessage("");
                            e.setDescription("动态已删除");
                            // 通知内容已删除
                            Map<String, String> edponlineParam = new HashMap<>(2);
                            edponlineParam.put("feedId", String.valueOf(feedId));
                            edponlineParam.put("authorId", authorId);
                            WDMessager.getInstance().post("user_delete_content_detail", edponlineParam);
                            errorMutableLiveData.setValue(new Error(DELETE, e));
                        }
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        errorMutableLiveData.setValue(new Error(DELETE, e));
                    }
                });

    }

    private void fixSpoorValue(List<FeedVideoBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        String spoor = params.get("spoor");
        // Only the first video is patched, and only when the bound spoor is non-empty and that
        // video has none.
        if (!TextUtils.isEmpty(spoor) && TextUtils.isEmpty(list.get(0).getSpoor())) {
            list.get(0).setSpoor(spoor);
        }
    }

    private void addValueToItemData(FeedVideoListBean responseBean) {
        List<FeedVideoBean> list = responseBean.videoList;

        if (list == null || list.size() == 0) {
            return;
        }

        int compareBucket = responseBean.compareBucket;
        for (FeedVideoBean feedVideoBean : list) {

            feedVideoBean.setCompareBucket(compareBucket);
        }

    }

    public String optFeedId() {
        return params.get("feedId");
    }

    public String getAuthorId() {
        return params.get("authorId");
    }

    public String optFromId() {
        return params.get("fromId");
    }

    public String optAuthorId() {
        return params.get("fromAuthorId");
    }

    public boolean isFromStart() {
        // True when params has no fromId or an empty one, which selects page mode in
        // loadFeedVideoList.
        return TextUtils.isEmpty(optFromId());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public static class Error {
        /**
         * Takes one of the grade constants above; this class itself posts only DETAIL and DELETE.
         */
        public int errorGrade;
        public ThorException exception;

        public Error(int errorGrade, ThorException exception) {
            this.errorGrade = errorGrade;
            this.exception = exception;
        }
    }

}
