/*
 * Marks or unmarks the current user's like on a feed kept in a map from feed id to a list of feed
 * beans. addTweet and deleteTweet look up the list under the given id and walk its
 * SupportTweetFeedBeanVap items. They stop at the first item whose own feed id matches and change
 * its like flag and like count in place. They return true only when such a match was found, and
 * false for a null or empty map or a missing list.
 */
package com.jalnelix.android.wdb.homepage.model;

import android.text.TextUtils;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TweetBizImpl implements ITweetBiz, Serializable {
    /**
     * 删除点赞
     */
    @Override
    public boolean deleteTweet(String feedId, Map<String, List<HomeBaseFeedBean>> map) {
        if (null != map && map.size() > 0) {
            List<HomeBaseFeedBean> listFeeds = map.get(feedId);
            if (null != listFeeds) {
                for (HomeBaseFeedBean bean : listFeeds) {
                    if (bean instanceof SupportTweetFeedBeanVap) {
                        if (deleteTweetUser(feedId, bean)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 添加点赞
     */
    @Override
    public boolean addTweet(String tempFeedId, Map<String, List<HomeBaseFeedBean>> map) {
        if (null != map && map.size() > 0) {
            List<HomeBaseFeedBean> listFeeds = map.get(tempFeedId);
            if (null != listFeeds) {
                for (HomeBaseFeedBean bean : listFeeds) {
                    if (bean instanceof SupportTweetFeedBeanVap) {
                        if (addTweetUser(tempFeedId, bean)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 添加点赞
     */
    private boolean addTweetUser(String feedId, HomeBaseFeedBean bean) {
        // The bean's feed id is turned into a string so it can be compared with the map key;
        // TextUtils.equals also counts two nulls as equal.
        String tempFeedId = bean instanceof ReferenceFeedFlowBeanVap ? String.valueOf(((ReferenceFeedFlowBeanVap) bean).feed.feedId) : "";
        if (TextUtils.equals(feedId, tempFeedId)) {
            TweetUserInfoBean postuser = new TweetUserInfoBean();
            postuser.userId = AuthorityManager.getFenvolinToken(HomeUiUtil.getAppContext());
            postuser.userName = AuthorityManager.getFenvolinUserInfo(HomeUiUtil.getAppContext()).loginResponse.info.nickName;
            postuser.profileImageUrl = AuthorityManager.getFenvolinUserInfo(HomeUiUtil.getAppContext()).loginResponse.info.headImgUrl;

            // A match sets isLike to 1 and raises likeNum by one, so a like added once shows as
            // one more like.
            if (bean instanceof ReferenceFeedFlowBeanVap) {
                ((ReferenceFeedFlowBeanVap) bean).currentUserInfo.isLike = 1;
                ((ReferenceFeedFlowBeanVap) bean).feed.likeNum++;
            }
            return true;
        }
        return false;
    }

    /**
     * 删除点赞
     */
    private boolean deleteTweetUser(String feedId, HomeBaseFeedBean bean) {
        // The id is matched the same way as in addTweetUser.
        String tempFeedId = bean instanceof ReferenceFeedFlowBeanVap ? String.valueOf(((ReferenceFeedFlowBeanVap) bean).feed.feedId) : "";
        if (TextUtils.equals(feedId, tempFeedId)) {
            TweetUserInfoBean postuser = new TweetUserInfoBean();
            postuser.userId = AuthorityManager.getFenvolinToken(HomeUiUtil.getAppContext());
            postuser.userName = AuthorityManager.getFenvolinUserInfo(HomeUiUtil.getAppContext()).loginResponse.info.nickName;
            postuser.profileImageUrl = AuthorityManager.getFenvolinUserInfo(HomeUiUtil.getAppContext()).loginResponse.info.headImgUrl;

            // A match sets isLike to 0 and lowers likeNum by one, undoing what addTweetUser
            // applied.
            if (bean instanceof ReferenceFeedFlowBeanVap) {
                ((ReferenceFeedFlowBeanVap) bean).currentUserInfo.isLike = 0;
                ((ReferenceFeedFlowBeanVap) bean).feed.likeNum--;
            }
            return true;
        }
        return false;
    }
}
