/*
 * Renders a forwarded feed inside a post card by parsing its JSON and showing only the child views
 * that suit its frontType. Types 0, 66, 101, 104 and 105 get the text-and-image view, 61 gets the
 * video view with optional text, and any other type or empty input gets the error view. Whenever a
 * bean is parsed, bindContent fills the header view and a pk or vote view. setOutFeedId should be
 * called before bindData, because the outer id is handed to the child views during binding. The
 * parsed bean, feed id and author id stay in fields that the root click handler reads to log an
 * event and open either an H5 video page or the feed detail deep link.
 */
package com.jalnelix.android.wdb.homepage.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.LotteryInfoBean;
import com.jalnelix.android.wdb.homepage.model.PersonalCommonFeedBean;
import com.jalnelix.android.wdb.homepage.model.TagBean;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 帖子--转发卡片子类型
 */
public class FeedForwardView extends BaseFeedView {
    //帖子出错view
    FeedChildErrorView errorView;
    //帖子头部view
    FeedChildTopView topView;
    //帖子基本信息（文本和图片 ）view
    FeedChildTextImgView textImgView;
    //视频view
    FeedChildVideoView videoView;
    //pkview
    FeedChildPkView pkView;
    //投票view
    FeedChildVoteView voteView;

    /**
     * Set by bindData from the forwarded feed. It keeps its old value when bindData returns early,
     * and is cleared when it meets an unknown type.
     */
    PersonalCommonFeedBean feedModel;
    /**
     * Header parsed first from the JSON; only its frontType is read here, to choose how to parse
     * the rest.
     */
    HomeBaseFeedBean baseBean;
    //转发主卡片feedId
    String outFeedId;
    //转发子卡片frontType对应feedId
    String feedId;
    //转发子卡片frontType对应authorId
    String authorId;

    public FeedForwardView(Context context) {
        super(context);
    }

    public FeedForwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedForwardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int getLayoutRes() {
        return  R.layout.wdb_homepage_child_feed;
    }

    @Override
    void initViews() {
        topView=rootView.findViewById(R.id.layoutTopView);
        textImgView=rootView.findViewById(R.id.layoutTextImgView);
        videoView=rootView.findViewById(R.id.layoutVideoView);
        pkView=rootView.findViewById(R.id.layoutPkView);
        voteView=rootView.findViewById(R.id.layoutVoteView);
        errorView=rootView.findViewById(R.id.layoutErrorView);

        // All body children start hidden, and bindData reveals the ones the feed needs.
        hideChildViews();
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击子卡片，跳转到子卡片详情
                Map<String, Object> params = new NullMap<>();
                // Card, circle, vote and item fields are logged only when a bean was parsed; with
                // no bean, an empty map is still logged.
                if (feedModel != null) {
                    params.put("cardType", 1051);
                    params.put("forwardFeedId", feedModel.feedId);
                    params.put("authorId", feedModel.authorId);
                    params.put("feedId", outFeedId);
                    params.put("circleId", String.valueOf(feedModel.circleId));
                    if (feedModel.voteInfo != null) {
                        params.put("voteId", String.valueOf(feedModel.voteInfo.id));
                    }
                    if (feedModel.itemList != null && feedModel.itemList.size() > 0) {
                        params.put("isItem", "1");
                    } else {
                        params.put("isItem", "0");
                    }
                }
                WDUT.trackClickEvent("waterfall_card", params);
                // A video detail URL takes precedence over the deep link, and the F20 URL is
                // appended only when present. Otherwise the deep link needs both ids. These are
                // cleared for unknown types, so such cards only log the event.
                if (feedModel != null && !TextUtils.isEmpty(feedModel.videoFeedUrl)) {
                    StringBuffer stringBuffer = new StringBuffer(feedModel.videoFeedUrl);
                    stringBuffer.append("&videoUrl=").append(encodeUrl(feedModel.videoUrl));
                    if (!TextUtils.isEmpty(feedModel.videoUrlF20)) {
                        stringBuffer.append("&f20Url=").append(encodeUrl(feedModel.videoUrlF20));
                    }
                    HybridClient.toStaticH5(AppUtil.getAppContext(), stringBuffer.toString());
                } else if (!TextUtils.isEmpty(feedId) && !TextUtils.isEmpty(authorId)) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("weidianbuyer://wdb/feed_detail?");
                    sb.append("feedId=").append(feedId).append("&authorId=").append(authorId);
                    Nav.from(AppUtil.getAppContext()).toUri(sb.toString());
                }

            }
        });
    }

    /**
     * topView is left alone here; callers that need it hidden set it themselves.
     */
    private void hideChildViews() {
        textImgView.setVisibility(GONE);
        videoView.setVisibility(GONE);
        pkView.setVisibility(GONE);
        voteView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    /**
     * Must be set before bindData, because bindData passes this value to bindContent and
     * videoView.bind.
     */
    public void setOutFeedId(String outFeedId) {
        this.outFeedId = outFeedId;
    }

    public void bindData(String json) {
        // Hiding first keeps a reused view from showing children left over from a previous feed.
        hideChildViews();
        if (TextUtils.isEmpty(json)) {
            errorView.setVisibility(VISIBLE);
            topView.setVisibility(GONE);
            return;
        }
        baseBean = JsonUtil2.fromJson(json, HomeBaseFeedBean.class);
        // If the header parse fails, the body children stay hidden, but topView and the fields
        // keep their values from the last bind.
        if (baseBean == null) {
            return;
        }
        switch (baseBean.frontType) {
            case 0:
            case 66:
            case 101:
            case 104:
            case 105:
                //公共数据解析
                PersonalCommonFeedBean personalCommonFeedBean = JsonUtil2.fromJson(json, PersonalCommonFeedBean.class);
                // The JSON is parsed a second time into the full bean. feedModel takes the result
                // even if it is null, while feedId and authorId change only when it is not null.
                feedModel = personalCommonFeedBean;
                if (personalCommonFeedBean != null) {
                    feedId = personalCommonFeedBean.feedId;
                    authorId = personalCommonFeedBean.authorId;
                    textImgView.setVisibility(VISIBLE);
                    bindContent(personalCommonFeedBean, personalCommonFeedBean.userName, personalCommonFeedBean.userLogo, personalCommonFeedBean.feedContent,
                            personalCommonFeedBean.detailImgList, personalCommonFeedBean.voteInfo, personalCommonFeedBean.tagInfoList, personalCommonFeedBean.lotteryList, outFeedId);
                }
                break;
            case 61:
                //视频解析
                personalCommonFeedBean = JsonUtil2.fromJson(json, PersonalCommonFeedBean.class);
                feedModel = personalCommonFeedBean;
                if (personalCommonFeedBean != null) {
                    feedId = personalCommonFeedBean.feedId;
                    authorId = personalCommonFeedBean.authorId;
                    videoView.setVisibility(VISIBLE);
                    // Text under the video appears only when the feed has content. bindContent
                    // receives null in place of the image list, so no images are passed for video
                    // feeds.
                    if (TextUtils.isEmpty(personalCommonFeedBean.feedContent)) {
                        textImgView.setVisibility(GONE);
                    } else {
                        textImgView.setVisibility(VISIBLE);
                        textImgView.setVideoDateInfo(personalCommonFeedBean);
                    }
                    bindContent(personalCommonFeedBean, personalCommonFeedBean.userName, personalCommonFeedBean.userLogo, personalCommonFeedBean.feedContent,
                            null, personalCommonFeedBean.voteInfo, personalCommonFeedBean.tagInfoList, personalCommonFeedBean.lotteryList, outFeedId);
                    // The video child receives the outer feed id, which it reports as feedId in
                    // its own click event.
                    videoView.bind(personalCommonFeedBean, outFeedId);
                }
                break;
            default:
                //未知，暂时算作错误处理
                errorView.setVisibility(VISIBLE);
                // Clearing the ids here means the root click opens nothing for this card.
                topView.setVisibility(GONE);
                feedModel = null;
                feedId = null;
                authorId = null;
                break;
        }
    }

    public PersonalCommonFeedBean getFeedModel() {
        // Null after an unknown frontType or a null second parse; unchanged when bindData returned
        // early.
        return feedModel;
    }

    /**
     * 绑定所有的数据
     *
     * @param personalCommonFeedBean 公共模型[原始模型]
     * @param userName               用户的名称
     * @param headIcon               头像
     * @param desc                   内容
     * @param imgs                   图片列表
     */
    private void bindContent(PersonalCommonFeedBean personalCommonFeedBean, String userName, String headIcon, String desc, List<String> imgs,
                             PersonalCommonFeedBean.VoteInfo voteInfo, List<TagBean> tagInfoList, List<LotteryInfoBean> lotteryList, String feedId) {
        // The feedId parameter is the outer feed id, while this.feedId and this.authorId are the
        // forwarded feed's own ids, set in bindData just before this call.
        topView.setVisibility(VISIBLE);
        topView.bindData(headIcon, userName);
        textImgView.bindData(desc, imgs, tagInfoList, lotteryList, this.feedId, this.authorId, feedId);
        if (voteInfo != null) {
            // voteType 3 uses the pk view with the first two options; with fewer than two, the pk
            // view is made visible but not bound. Any other type uses the vote view, with bindVote
            // called before bind.
            if (voteInfo.voteType == 3) {
                pkView.setVisibility(VISIBLE);
                if (voteInfo != null && voteInfo.joinList != null && voteInfo.joinList.size() >= 2) {
                    pkView.bindData(voteInfo.name, voteInfo.joinList.get(0).content, voteInfo.joinList.get(1).content, this.feedId, this.authorId);
                    pkView.setFeedInfo(personalCommonFeedBean, feedId);
                }
            } else {
                voteView.setVisibility(VISIBLE);
                voteView.bindVote(voteInfo, this.feedId, this.authorId);
                voteView.bind(personalCommonFeedBean, feedId);
            }
        } else {
            // Without a vote, both vote-related views are hidden, as hideChildViews already left
            // them at the start of bindData.
            voteView.setVisibility(GONE);
            pkView.setVisibility(GONE);
        }
    }

    private String encodeUrl(String source) {
        // Same encoding as in the video child: null or empty input is returned as is, and anything
        // else is UTF-8 form-encoded, so 'x=1&y' becomes 'x%3D1%26y'.
        if (!TextUtils.isEmpty(source)) {
            try {
                source = URLEncoder.encode(source, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return source;
    }

}
