/*
 * Shares a follow-page feed entry. A JSON form is first parsed into a bean. A video still in
 * review, or one that failed review, is refused with a toast; otherwise a share dialog opens and
 * the channel the user picks is passed to onShareCallBack. That callback chooses the title, text,
 * image and link by the bean's concrete type. For type 6 it copies the link to the clipboard;
 * every other type goes to ShareJump.share with the "dynamic" source tag and the feed id.
 */
package com.jalnelix.android.wdb.follow.util;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BackUserFeedFlowBean;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.BaseFeedListData;
import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.jalnelix.android.wdb.follow.model.DiscountAndUpdateFeedFlowBeanVap;
import com.jalnelix.android.wdb.follow.model.FeedVideoBeanVap;
import com.jalnelix.android.wdb.follow.model.ReferenceFeedFlowBeanVap;
import com.jalnelix.android.wdb.follow.model.SellerNoteFeedFlowBeanVap;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.view.ShareDialog;

import org.json.JSONObject;

/**
 * 关注页面的分享工具类
 */
public class FollowShareHelper {
    /**
     * Entry point for callers that hold raw JSON; a null object does nothing, and a parse failure
     * is only printed, so no dialog appears.
     */
    public static void share(Context context, JSONObject jsonObject) {
        if (jsonObject == null) return;
        try {
            BaseFeedBean feedData = BaseFeedListData.parseBaseFeedBean(jsonObject.toString());
            share(context, feedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends video beans through the audit checks and the video share dialog; every other bean type
     * goes straight to the ordinary dialog. Both dialogs get a listener that forwards the picked
     * share type.
     */
    public static void share(Context context, BaseFeedBean bean) {
        //不允许分享审核中和审核未通过的视频
        if ((bean instanceof FeedVideoBeanVap)) {
            FeedVideoBeanVap videoBean = (FeedVideoBeanVap) bean;
            // The audit checks run before any dialog opens, so a bean in review or rejected never
            // reaches onShareCallBack from here.
            if (videoBean.feed.isInAuditing()) {
                ToastManager.appDefaultToast(context, "视频将在24小时内审核完成，暂不支持分享");
                return;
            }
            if (videoBean.feed.isAuditFail()) {
                ToastManager.appDefaultToast(context, "该视频未通过审核，暂不支持分享");
                return;
            }
            FollowCommonUtil.showVideoShareDialog(context, new ShareDialog.OnShareListener() {
                @Override
                public void onShare(int shareType) {
                    // The listener captures the bean itself, so its fields are read when the user
                    // taps a channel, not when the dialog is built.
                    onShareCallBack(context, bean, shareType);
                }
            }, true, false, false);
        } else {
            FollowCommonUtil.showShareDialog(context, new ShareDialog.OnShareListener() {
                @Override
                public void onShare(int shareType) {
                    onShareCallBack(context, bean, shareType);
                }
            }, true, false, false);
        }
    }

    /**
     * Dispatches on the bean's class in a fixed order; null, or a bean of none of the six handled
     * types, is ignored. In every branch type 6 copies shareH5Url to the clipboard and shows a
     * toast instead of sharing.
     */
    private static void onShareCallBack(Context context, BaseFeedBean feedData, int type) {
        if (feedData == null) {
            return;
        }
        // Each branch reads feed and, where used, authorInfo without null checks, so those objects
        // must be present for the matched type.
        if (feedData instanceof ReferenceFeedFlowBeanVap) {
            ReferenceFeedFlowBeanVap feedFlowBean = (ReferenceFeedFlowBeanVap) feedData;
            if (type == 6) {
                AppUtil.copyToClipboard(feedFlowBean.feed.shareH5Url);
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "成功复制链接");
            } else {
                String feedContent = feedFlowBean.feed.feedContent;
                // Empty or null content falls back to the default description string resource.
                feedContent = TextUtils.isEmpty(feedContent) ? context.getString(R.string.wdb_follow_share_default_desc) : feedContent;

                // The author's name serves as the title and is also passed to formatShareText; the
                // image is the first feed picture, or null when there are none.
                ShareJump.share(AppUtil.getAppContext(), feedFlowBean.authorInfo.authorName,
                        FollowCommonUtil.formatShareText(feedContent, feedFlowBean.authorInfo.authorName, type, 1),
                        (feedFlowBean.feed.feedImg != null && feedFlowBean.feed.feedImg.size() > 0) ? feedFlowBean.feed.feedImg.get(0).url : null,
                        feedFlowBean.feed.shareH5Url,
                        type, "dynamic", "", String.valueOf(feedFlowBean.feed.feedId));
            }
        } else if (feedData instanceof DiscountAndUpdateFeedFlowBeanVap) {
            DiscountAndUpdateFeedFlowBeanVap feedFlowBean = (DiscountAndUpdateFeedFlowBeanVap) feedData;
            if (type == 6) {
                AppUtil.copyToClipboard(feedFlowBean.feed.shareH5Url);
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "成功复制链接");
            } else {
                // Title and content come from the bean's own share getters rather than from the
                // raw feed text.
                String content = feedFlowBean.getShareContent();
                String title = feedFlowBean.getShareTitle();

                if (TextUtils.isEmpty(content)) {
                    content = context.getString(R.string.wdb_follow_share_default_desc);
                }

                // The swap runs after the content fallback, so for type 4 the default description
                // can become the title and the original title becomes the text.
                if (type == 4) {  //微信跟朋友圈的分享title顺序变化
                    String str = title;
                    title = content;
                    content = str;
                }

                // The share image is the first attached item's image, or null when there are no
                // items; the id comes from getFeedId rather than String.valueOf.
                ShareJump.share(AppUtil.getAppContext(), title,
                        FollowCommonUtil.formatShareText(content, title, type, 1),
                        (feedFlowBean.feed.items != null && feedFlowBean.feed.items.size() > 0) ? feedFlowBean.feed.items.get(0).getImgUrl() : null,
                        feedFlowBean.feed.shareH5Url,
                        type, "dynamic", "", feedFlowBean.feed.getFeedId());
            }
        } else if (feedData instanceof SellerNoteFeedFlowBeanVap) {
            SellerNoteFeedFlowBeanVap feedFlowBean = (SellerNoteFeedFlowBeanVap) feedData;
            if (type == 6) {
                AppUtil.copyToClipboard(feedFlowBean.feed.shareH5Url);
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "成功复制链接");
            } else {
                // A missing note image is replaced by the default share image and written back
                // into the bean, so later shares of the same bean also use the default.
                if (TextUtils.isEmpty(feedFlowBean.feed.noteImg)) {
                    feedFlowBean.feed.noteImg = "https://cdn.example/default_share_image.png";
                }
                String feedContent = feedFlowBean.feed.feedContent;
                feedContent = TextUtils.isEmpty(feedContent) ? context.getString(R.string.wdb_follow_share_default_desc) : feedContent;

                ShareJump.share(AppUtil.getAppContext(), feedFlowBean.authorInfo.authorName,
                        FollowCommonUtil.formatShareText(feedContent, feedFlowBean.authorInfo.authorName, type, 1),
                        feedFlowBean.feed.noteImg, feedFlowBean.feed.shareH5Url,
                        type, "dynamic", "", String.valueOf(feedFlowBean.feed.feedId));
            }
        } else if (feedData instanceof BuyerHeartFeedFlowBean) {
            BuyerHeartFeedFlowBean feedFlowBean = (BuyerHeartFeedFlowBean) feedData;
            if (type == 6) {
                AppUtil.copyToClipboard(feedFlowBean.feed.shareH5Url);
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "成功复制链接");
            } else {
                // Used only when buyerExper is null; when buyerExper is present, its getShareImg
                // result is used as it is.
                String defaultShareIamge = "https://cdn.example/default_share_image.png";
                String feedContent = feedFlowBean.feed.feedContent;
                // Empty content falls back to the buyer experience's own default text, or to the
                // default description resource when buyerExper is null.
                if (TextUtils.isEmpty(feedContent)) {
                    feedContent = feedFlowBean.feed.buyerExper != null ? feedFlowBean.feed.buyerExper.getDefaultShareContent()
                            : context.getString(R.string.wdb_follow_share_default_desc);
                }

                ShareJump.share(AppUtil.getAppContext(), feedFlowBean.authorInfo.authorName,
                        FollowCommonUtil.formatShareText(feedContent, feedFlowBean.authorInfo.authorName, type, 1),
                        feedFlowBean.feed.buyerExper != null ? feedFlowBean.feed.buyerExper.getShareImg() : defaultShareIamge,
                        feedFlowBean.feed.shareH5Url, type, "dynamic",
                        "", String.valueOf(feedFlowBean.feed.feedId));
            }
        } else if (feedData instanceof BackUserFeedFlowBean) {
            BackUserFeedFlowBean feedFlowBean = (BackUserFeedFlowBean) feedData;
            if (type == 6) {
                AppUtil.copyToClipboard(feedFlowBean.feed.shareH5Url);
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "成功复制链接");
            } else {
                String defaultShareIamge = "https://cdn.example/default_share_image.png";
                String feedContent = feedFlowBean.feed.feedContent;
                // Same fallback rules as the buyer branch, but read from backuserExper.
                if (TextUtils.isEmpty(feedContent)) {
                    feedContent = feedFlowBean.feed.backuserExper != null ? feedFlowBean.feed.backuserExper.getDefaultShareContent()
                            : context.getString(R.string.wdb_follow_share_default_desc);
                }

                ShareJump.share(AppUtil.getAppContext(), feedFlowBean.authorInfo.authorName,
                        FollowCommonUtil.formatShareText(feedContent, feedFlowBean.authorInfo.authorName, type, 1),
                        feedFlowBean.feed.backuserExper != null ? feedFlowBean.feed.backuserExper.getShareImg() : defaultShareIamge,
                        feedFlowBean.feed.shareH5Url, type, "dynamic",
                        "", String.valueOf(feedFlowBean.feed.feedId));
            }
        } else if (feedData instanceof FeedVideoBeanVap) {
            FeedVideoBeanVap feedFlowBean = (FeedVideoBeanVap) feedData;
            if (type == 6) {
                AppUtil.copyToClipboard(feedFlowBean.feed.shareH5Url);
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "成功复制链接");
            } else {
                String feedContent = feedFlowBean.feed.feedContent;
                // Video text falls back to a fixed inline sentence, not the string resource the
                // other branches use.
                feedContent = TextUtils.isEmpty(feedContent) ? "为你准备了一个精彩视频！快戳！" : feedContent;
                ShareJump shareJump = new ShareJump();
                if (13 == type || 17 == type) {
                    shareJump.setVideo(true);
                }
                // The video thumbnail is sent as the share image.
                ShareJump.share(AppUtil.getAppContext(), feedFlowBean.authorInfo.authorName,
                        FollowCommonUtil.formatShareText(feedContent, feedFlowBean.authorInfo.authorName, type, 1),
                        feedFlowBean.feed.thumbnail, feedFlowBean.feed.shareH5Url, type,
                        "dynamic", "", String.valueOf(feedFlowBean.feed.feedId));

            }
        }
    }
}
