/*
 * Fills tracking-parameter maps for profile feed cards. Both methods clear the caller's map,
 * refill it and return that same instance, so one map can be reused across many cards.
 * buildExposureMap writes keys shared by every card, then picks the card-specific keys by
 * frontType, casting the bean to the matching model class and reading its nested feed.
 * buildCardMap writes the card id and, for frontType 4103 only, the video fields. All values are
 * stored as strings, with numbers converted by String.valueOf or by concatenation with "".
 */
package com.jalnelix.android.wdb.homepage.ut;

import android.text.TextUtils;
import com.jalnelix.android.wdb.business.tool.NullMap;

import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.PersonalBuyerTipsModel;
import com.jalnelix.android.wdb.homepage.model.PersonalCommonFeedBean;
import com.jalnelix.android.wdb.homepage.model.PersonalCommonModel;
import com.jalnelix.android.wdb.homepage.model.PersonalForwardFeedModel;
import com.jalnelix.android.wdb.homepage.model.PersonalImageFeedModel;
import com.jalnelix.android.wdb.homepage.model.PersonalInteractModel;
import com.jalnelix.android.wdb.homepage.model.PersonalVideoModel;
import com.jalnelix.android.wdb.homepage.model.PersonalVideoModelV2;
import com.jalnelix.android.wdb.homepage.model.SellerNotesFeedModel;
import com.jalnelix.android.wdb.homepage.model.SellerSharePraiseModel;
import com.jalnelix.android.wdb.homepage.model.SellerUpdateFeedModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 拼接ut参数
 */
public class FeedUtParams {
    /**
     * 拼接曝光参数
     */
    public static NullMap<String, String> buildExposureMap(NullMap<String, String> map, HomeBaseFeedBean feedBean) {
        // Cleared first so no keys from the previously built card remain in a reused map.
        map.clear();

        // For 4110 the generic cardType is skipped because that branch writes its own value; for
        // example, frontType 1029 gives cardType "1029".
        if (feedBean.frontType != 4110) {
            map.put("cardType", feedBean.frontType + "");
        }

        map.put("position", feedBean.position + "");
        map.put("tabType", feedBean.tabType);

        // Each case casts feedBean to the model class for its frontType, so a bean of another
        // class throws ClassCastException. feedBean was already dereferenced above, so the checks
        // below matter only for the nested feed.
        switch (feedBean.frontType) {
            case 1029:
            case 1045:
                PersonalImageFeedModel imageFeedModel = (PersonalImageFeedModel) feedBean;
                if (imageFeedModel != null && imageFeedModel.feed != null) {
                    map.put("feedId", imageFeedModel.feed.feedId);
                    map.put("authorId", imageFeedModel.feed.authorId);
                    map.put("circleId", String.valueOf(imageFeedModel.feed.circleId));
                    if (imageFeedModel.feed.voteInfo != null) {
                        map.put("voteId", String.valueOf(imageFeedModel.feed.voteInfo.id));
                    }
                    // isItem is "1" for a non-empty item list and "0" when the list is empty or
                    // null; the same rule repeats in the cases below.
                    if (imageFeedModel.feed.itemList != null && imageFeedModel.feed.itemList.size() > 0) {
                        map.put("isItem", "1");
                    } else {
                        map.put("isItem", "0");
                    }
                }
                break;
            case 1033:
                SellerUpdateFeedModel sellerUpdateFeedModel = (SellerUpdateFeedModel) feedBean;
                if (sellerUpdateFeedModel != null && sellerUpdateFeedModel.feed != null) {
                    map.put("authorId", sellerUpdateFeedModel.feed.authorId);
                    map.put("feedId", sellerUpdateFeedModel.feed.feedId);
                    // Item ids are gathered in list order and passed to ExposureTracker.join with
                    // "" as the separator argument; an absent or empty item list passes an empty
                    // list.
                    List<PersonalCommonFeedBean.ItemInfo> itemList = sellerUpdateFeedModel.feed.itemList;
                    List<String> itemIds = new ArrayList<>();
                    if (itemList != null && !itemList.isEmpty()) {
                        for (PersonalCommonFeedBean.ItemInfo itemInfo : itemList) {
                            itemIds.add(itemInfo.itemId);
                        }
                    }
                    map.put("itemId", ExposureTracker.join(itemIds, ""));
                    // getActivityType reads feed.feedActivityInfo.type without checking
                    // feedActivityInfo, then the int is turned into a string.
                    map.put("activityType", getActivityType(sellerUpdateFeedModel) + "");
                    map.put("circleId", String.valueOf(sellerUpdateFeedModel.feed.circleId));
                    if (sellerUpdateFeedModel.feed.voteInfo != null) {
                        map.put("voteId", String.valueOf(sellerUpdateFeedModel.feed.voteInfo.id));
                    }
                    if (sellerUpdateFeedModel.feed.itemList != null && sellerUpdateFeedModel.feed.itemList.size() > 0) {
                        map.put("isItem", "1");
                    } else {
                        map.put("isItem", "0");
                    }
                }
                break;
            case 1034:
                PersonalVideoModelV2 videoModelV2 = (PersonalVideoModelV2) feedBean;
                // With no feed, the card keeps only the common keys. Otherwise the author id comes
                // from the nested authorInfo and the shop id is stored under entityId.
                if (videoModelV2 == null || videoModelV2.feed == null) {
                    break;
                }
                map.put("authorId", videoModelV2.feed.authorInfo.authorId);
                map.put("feedId", videoModelV2.feed.feedId);
                map.put("videoId", videoModelV2.feed.videoId);
                map.put("entityId", videoModelV2.feed.shopId);
                map.put("circleId", String.valueOf(videoModelV2.feed.circleId));
                if (videoModelV2.feed.voteInfo != null) {
                    map.put("voteId", String.valueOf(videoModelV2.feed.voteInfo.id));
                }
                if (videoModelV2.feed.itemList != null && videoModelV2.feed.itemList.size() > 0) {
                    map.put("isItem", "1");
                } else {
                    map.put("isItem", "0");
                }
                break;
            case 4103:
                // This video card adds only videoId and entityId, with entityId taken from
                // feed.id.
                PersonalVideoModel personalVideoModel = (PersonalVideoModel) feedBean;
                if (personalVideoModel != null && personalVideoModel.feed != null) {
                    map.put("videoId", personalVideoModel.feed.videoId);
                    map.put("entityId", personalVideoModel.feed.id);
                }
                break;
            case 1030:
                PersonalInteractModel interactModel = (PersonalInteractModel) feedBean;
                if (interactModel != null && interactModel.feed != null) {
                    // The feed id sits one level deeper here (feed.feed), and commentId is taken
                    // only from the first comment.
                    map.put("feedId", interactModel.feed.feed.feedId + "");
                    if (interactModel.feed.feed.comments != null && interactModel.feed.feed.comments.size() > 0) {
                        map.put("commentId", interactModel.feed.feed.comments.get(0).id);
                    }
                    if (interactModel.feed.authorInfo != null) {
                        map.put("authorId", interactModel.feed.authorInfo.authorId);
                    }
                }
                break;
            case 4105:
                PersonalBuyerTipsModel buyerTipsModel = (PersonalBuyerTipsModel) feedBean;
                // Nothing card-specific is written unless experienceLite is present. contentId is
                // the experience's own id, and authorId comes from the experience author's userId.
                if (buyerTipsModel == null || buyerTipsModel.feed == null || buyerTipsModel.feed.experienceLite == null) {
                    break;
                }
                map.put("shopId", buyerTipsModel.feed.shopId);
                map.put("itemId", buyerTipsModel.feed.experienceLite.itemId);
                map.put("contentId", buyerTipsModel.feed.experienceLite.id);
                if (buyerTipsModel.feed.experienceLite.author != null) {
                    map.put("authorId", buyerTipsModel.feed.experienceLite.author.userId);
                }
                break;
            case 1051:
                PersonalForwardFeedModel personalForwardFeedModel = (PersonalForwardFeedModel) feedBean;
                if (personalForwardFeedModel != null && personalForwardFeedModel.feed != null) {
                    map.put("feedId", personalForwardFeedModel.feed.feedId);
                    if (personalForwardFeedModel.feed != null && personalForwardFeedModel.feed.forwardFeed != null) {
                        // The forwarded feed is serialized to JSON and parsed back as
                        // PersonalCommonFeedBean to read its fields. Its keys are added only when
                        // the parsed feedId is non-empty, and circleId, voteId and isItem then
                        // describe the forwarded feed, not the forwarding one.
                        PersonalCommonFeedBean commonFeedBean = JsonUtil2.fromJson(personalForwardFeedModel.feed.forwardFeed.toJSONString(), PersonalCommonFeedBean.class);
                        if (commonFeedBean != null && !TextUtils.isEmpty(commonFeedBean.feedId)) {
                            map.put("forwardFeedId", commonFeedBean.feedId);
                            map.put("circleId", String.valueOf(commonFeedBean.circleId));
                            if (commonFeedBean.voteInfo != null) {
                                map.put("voteId", String.valueOf(commonFeedBean.voteInfo.id));
                            }
                            if (commonFeedBean.itemList != null && commonFeedBean.itemList.size() > 0) {
                                map.put("isItem", "1");
                            } else {
                                map.put("isItem", "0");
                            }
                        }
                    }
                    // Writes the same "1051" the common step already stored, so the value does not
                    // change; authorId below is the forwarding feed's author.
                    map.put("cardType", "1051");

                    map.put("authorId", personalForwardFeedModel.feed.authorId);
                }
                break;
            case 4110:
                PersonalCommonModel commonModel = (PersonalCommonModel) feedBean;
                if (commonModel != null && commonModel.feed != null && commonModel.feed.feedId != null) {
                    // The common cardType was skipped for 4110, so it is set here from the inner
                    // feed's frontType and the bean's cardId. Nothing is added when feed or feedId
                    // is null.
                    map.put("cardType", commonModel.feed.frontType + feedBean.cardId + "");
                    map.put("authorId", commonModel.feed.authorId);
                    map.put("feedId", commonModel.feed.feedId);
                }
                break;
            case 1041:
                // This card gets only a fixed arg value on top of the common keys.
                map.put("arg", "buyer_reviews");
                break;
            case 1035:
                SellerNotesFeedModel feedModel = (SellerNotesFeedModel) feedBean;
                if (feedModel != null && feedModel.feed != null) {
                    map.put("feedId", feedModel.feed.feedId);
                    if (feedModel.feed.authorInfo != null) {
                        map.put("authorId", feedModel.feed.authorInfo.authorId);
                    }
                    map.put("circleId", String.valueOf(feedModel.feed.circleId));
                    if (feedModel.feed.voteInfo != null) {
                        map.put("voteId", String.valueOf(feedModel.feed.voteInfo.id));
                    }
                    if (feedModel.feed.itemList != null && feedModel.feed.itemList.size() > 0) {
                        map.put("isItem", "1");
                    } else {
                        map.put("isItem", "0");
                    }
                }
                break;
            case 1036:
                SellerSharePraiseModel sharePraiseModel = (SellerSharePraiseModel) feedBean;
                if (sharePraiseModel != null && sharePraiseModel.feed != null) {
                    // The experience id comes from referenceInfo.referenceId under the key spelled
                    // as shown, and experienceType is always "1" for this card.
                    map.put("exprienceId", sharePraiseModel.feed.referenceInfo.referenceId);
                    map.put("experienceType", "1");
                    map.put("feedId", sharePraiseModel.feed.feedId);
                    if (sharePraiseModel.feed.authorInfo != null) {
                        map.put("authorId", sharePraiseModel.feed.authorInfo.authorId);
                    }
                    map.put("circleId", String.valueOf(sharePraiseModel.feed.circleId));
                    if (sharePraiseModel.feed.voteInfo != null) {
                        map.put("voteId", String.valueOf(sharePraiseModel.feed.voteInfo.id));
                    }
                    if (sharePraiseModel.feed.itemList != null && sharePraiseModel.feed.itemList.size() > 0) {
                        map.put("isItem", "1");
                    } else {
                        map.put("isItem", "0");
                    }
                }
                break;

            // Any other frontType keeps only the common keys cardType, position and tabType.
            default:
                break;
        }
        return map;
    }

    /**
     * Unlike buildExposureMap, cardType here is taken from cardId, not frontType, and no position
     * or tabType is written.
     */
    public static NullMap<String, String> buildCardMap(NullMap<String, String> map, HomeBaseFeedBean feedBean) {
        map.clear();
        map.put("cardType", feedBean.cardId + "");

        switch (feedBean.frontType) {
            case 4103:
                //视频数据
                PersonalVideoModel personalVideoModel = (PersonalVideoModel) feedBean;
                if (personalVideoModel != null && personalVideoModel.feed != null) {
                    map.put("videoId", personalVideoModel.feed.videoId);
                    map.put("entityId", personalVideoModel.feed.id);
                    map.put("itemId", personalVideoModel.feed.itemId);
                    map.put("shopId", personalVideoModel.feed.shopId);
                    map.put("video_url", personalVideoModel.feed.videoUrl);
                    // adsk and spoor are added only when non-empty, so absent values leave no key;
                    // the other video fields are put even when empty.
                    if (!TextUtils.isEmpty(personalVideoModel.feed.adsk)) {
                        map.put("adsk", personalVideoModel.feed.adsk);
                    }
                    if (!TextUtils.isEmpty(personalVideoModel.feed.spoor)) {
                        map.put("spoor", personalVideoModel.feed.spoor);
                    }
                }
                break;
        }
        return map;
    }

    /**
     * Throws NullPointerException if feed or feedActivityInfo is null; its only caller has already
     * checked feed.
     */
    private static int getActivityType(SellerUpdateFeedModel sellerUpdateFeedModel) {
        return sellerUpdateFeedModel.feed.feedActivityInfo.type;
    }
}
