/*
 * Applies a like or an unlike to feed beans cached in memory, keyed by feed id. Each public method
 * takes the bean list stored under the feed id and scans it for SupportTweetFeedBeanVap entries.
 * It hands each one to a private helper. The helper reads the bean's own feed id by concrete type
 * and compares it with the requested id. On a match it sets currentUserInfo.isLike and moves
 * feed.likeNum by one. The scan stops at the first bean a helper accepts, and the returned boolean
 * says whether one was.
 */
package com.fenvolin.qualator.buyer.model.biz;

import android.text.TextUtils;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.DiscountAndUpdateFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.FeedVideoBeanVap;
import com.fenvolin.qualator.buyer.model.feed.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.SellerNoteFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.SupportTweetFeedBeanVap;
import com.fenvolin.qualator.buyer.model.feed.TweetUserInfoBean;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.List;
import java.util.Map;

/**
 * 类描述 : 动态点赞实现类
 */
public class TweetBizImpl implements ITweetBiz {

    @Override
    public boolean deleteTweet(String feedId, Map<String, List<BaseFeedBean>> mapUpdateItems) {
        // Stays false for a null or empty map, a feed id with no list, or a list in which no
        // bean's own feed id matches.
        boolean result = false;
        if (null != mapUpdateItems && mapUpdateItems.size() > 0) {
            List<BaseFeedBean> beans = mapUpdateItems.get(feedId);
            if (null != beans) {
                for (BaseFeedBean bean : beans) {
                    if (bean instanceof SupportTweetFeedBeanVap) {
                        if (deleteTweetUser(feedId, bean)) {
                            result = true;
                            // Stopping here means at most one bean per call changes, so likeNum
                            // moves by exactly one even if the list holds several beans for this
                            // feed.
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean addTweet(String feedId, Map<String, List<BaseFeedBean>> mapUpdateItems) {
        // Same lookup and first-match rule as deleteTweet, but the helper marks the bean liked.
        boolean result = false;
        if (null != mapUpdateItems && mapUpdateItems.size() > 0) {
            List<BaseFeedBean> beans = mapUpdateItems.get(feedId);
            if (null != beans) {
                for (BaseFeedBean bean : beans) {
                    if (bean instanceof SupportTweetFeedBeanVap) {
                        if (addTweetUser(feedId, bean)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true and records an unlike only when the bean's own feed id, turned into text,
     * equals feedId. For example, feedId "42" and a bean whose feed.feedId is 42 match, so isLike
     * becomes 0 and likeNum drops from 5 to 4. Neither value is checked beforehand, so each
     * matching call changes them again.
     */
    private boolean deleteTweetUser(String feedId, BaseFeedBean bean) {
        // A bean of none of the four handled types never has id assigned, so the comparison below
        // uses this initial value.
        String id = "";
        if (bean instanceof ReferenceFeedFlowBeanVap) {
            id = String.valueOf(((ReferenceFeedFlowBeanVap) bean).feed.feedId);
        } else if (bean instanceof SellerNoteFeedFlowBeanVap) {
            id = String.valueOf(((SellerNoteFeedFlowBeanVap) bean).feed.feedId);
        } else if (bean instanceof DiscountAndUpdateFeedFlowBeanVap) {
            id = String.valueOf(((DiscountAndUpdateFeedFlowBeanVap) bean).feed.feedId);
        } else if (bean instanceof FeedVideoBeanVap) {
            id = String.valueOf(((FeedVideoBeanVap) bean).feed.feedId);
        }
        // TextUtils.equals compares the text and also treats two nulls as equal.
        if (TextUtils.equals(feedId, id)) {
            TweetUserInfoBean userInfoBean = new TweetUserInfoBean();
            userInfoBean.userId = AuthorityManager.getFenvolinToken(AppUtil.getAppContext());
            userInfoBean.userName = AuthorityManager.getFenvolinUserInfo(AppUtil.getAppContext()).loginResponse.info.nickName;
            userInfoBean.profileImageUrl = AuthorityManager.getFenvolinUserInfo(AppUtil.getAppContext()).loginResponse.info.headImgUrl;
            // The same type chain picks which concrete bean's fields to write; the four branches
            // differ only in the cast.
            if (bean instanceof ReferenceFeedFlowBeanVap) {
                ((ReferenceFeedFlowBeanVap) bean).currentUserInfo.isLike = 0;
                ((ReferenceFeedFlowBeanVap) bean).feed.likeNum -= 1;
            } else if (bean instanceof SellerNoteFeedFlowBeanVap) {
                ((SellerNoteFeedFlowBeanVap) bean).currentUserInfo.isLike = 0;
                ((SellerNoteFeedFlowBeanVap) bean).feed.likeNum -= 1;
            } else if (bean instanceof DiscountAndUpdateFeedFlowBeanVap) {
                ((DiscountAndUpdateFeedFlowBeanVap) bean).currentUserInfo.isLike = 0;
                ((DiscountAndUpdateFeedFlowBeanVap) bean).feed.likeNum -= 1;
            } else if (bean instanceof FeedVideoBeanVap) {
                ((FeedVideoBeanVap) bean).currentUserInfo.isLike = 0;
                ((FeedVideoBeanVap) bean).feed.likeNum -= 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Counterpart of deleteTweetUser with the same id matching; a match sets isLike to 1 and
     * raises likeNum by one, for example from 5 to 6.
     */
    private boolean addTweetUser(String feedId, BaseFeedBean bean) {
        String id = "";
        if (bean instanceof ReferenceFeedFlowBeanVap) {
            id = String.valueOf(((ReferenceFeedFlowBeanVap) bean).feed.feedId);
        } else if (bean instanceof SellerNoteFeedFlowBeanVap) {
            id = String.valueOf(((SellerNoteFeedFlowBeanVap) bean).feed.feedId);
        } else if (bean instanceof DiscountAndUpdateFeedFlowBeanVap) {
            id = String.valueOf(((DiscountAndUpdateFeedFlowBeanVap) bean).feed.feedId);
        } else if (bean instanceof FeedVideoBeanVap) {
            id = String.valueOf(((FeedVideoBeanVap) bean).feed.feedId);
        }
        if (TextUtils.equals(feedId, id)) {
            TweetUserInfoBean userInfoBean = new TweetUserInfoBean();
            userInfoBean.userId = AuthorityManager.getFenvolinToken(AppUtil.getAppContext());
            userInfoBean.userName = AuthorityManager.getFenvolinUserInfo(AppUtil.getAppContext()).loginResponse.info.nickName;
            userInfoBean.profileImageUrl = AuthorityManager.getFenvolinUserInfo(AppUtil.getAppContext()).loginResponse.info.headImgUrl;
            // Writes through currentUserInfo and feed without a null check, so a matched bean must
            // carry both or the call throws NullPointerException.
            if (bean instanceof ReferenceFeedFlowBeanVap) {
                ((ReferenceFeedFlowBeanVap) bean).currentUserInfo.isLike = 1;
                ((ReferenceFeedFlowBeanVap) bean).feed.likeNum += 1;
            } else if (bean instanceof SellerNoteFeedFlowBeanVap) {
                ((SellerNoteFeedFlowBeanVap) bean).currentUserInfo.isLike = 1;
                ((SellerNoteFeedFlowBeanVap) bean).feed.likeNum += 1;
            } else if (bean instanceof DiscountAndUpdateFeedFlowBeanVap) {
                ((DiscountAndUpdateFeedFlowBeanVap) bean).currentUserInfo.isLike = 1;
                ((DiscountAndUpdateFeedFlowBeanVap) bean).feed.likeNum += 1;
            } else if (bean instanceof FeedVideoBeanVap) {
                ((FeedVideoBeanVap) bean).currentUserInfo.isLike = 1;
                ((FeedVideoBeanVap) bean).feed.likeNum += 1;
            }
            return true;
        }
        return false;
    }
}
