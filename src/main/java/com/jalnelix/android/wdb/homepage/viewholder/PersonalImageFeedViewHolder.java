/*
 * Binds one profile feed card from a PersonalImageFeedModel. The card shows text built from
 * lottery entries, hashtags and a linked body, up to nine images, view count, post time, author,
 * like and comment counts, a circle entry, a goods count and an optional vote. The constructor
 * caches the views once and registers the holder with WDMessager so comment-count events reach it.
 * bindData stores the model in feedModel, which later click handlers, network callbacks and the
 * event handler all read. Vote, cancel-vote and delete requests go through HomeThorApi, while
 * delete results and share requests are handed to actionListener. The nested ClickableSpan classes
 * color the text and route taps.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLikeView;
import com.jalnelix.android.wdb.business.ui.text.MoreTextView;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BottomAction;
import com.jalnelix.android.wdb.homepage.model.CommentEvent;
import com.jalnelix.android.wdb.homepage.model.DeleteFeedRes;
import com.jalnelix.android.wdb.homepage.model.JoinInfo;
import com.jalnelix.android.wdb.homepage.model.LotteryInfoBean;
import com.jalnelix.android.wdb.homepage.model.PersonalCommonFeedBean;
import com.jalnelix.android.wdb.homepage.model.PersonalImageFeedModel;
import com.jalnelix.android.wdb.homepage.model.TagBean;
import com.jalnelix.android.wdb.homepage.model.VoteReq;
import com.jalnelix.android.wdb.homepage.model.VoteRes;
import com.jalnelix.android.wdb.homepage.ui.PersionalGoodsFragment;
import com.jalnelix.android.wdb.homepage.util.CommonUtil;
import com.jalnelix.android.wdb.homepage.util.FeedLikeUtil;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.util.LinkSpanUtil;
import com.jalnelix.android.wdb.homepage.view.BottomDialog;
import com.jalnelix.android.wdb.homepage.view.ImageGridLayout;
import com.jalnelix.android.wdb.homepage.view.vote.VoteItemListener;
import com.jalnelix.android.wdb.homepage.view.vote.VoteView;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.api3.HomeThorApi;
import melrelor.feed2.FeedEventListener;

/**
 * 个人中心，图文的普通feed类型卡片
 * 囊括了feed的多种情况
 */
public class PersonalImageFeedViewHolder extends CardViewHolder<PersonalImageFeedModel> implements View.OnClickListener {

    /**
     * Receives onFeedItem with the model after a successful delete, and onFeedAction with the
     * share fields when the share button is tapped.
     */
    FeedEventListener actionListener;
    /**
     * The most recently bound model, null until bindData runs with a non-null feed. Click handlers
     * and callbacks read this field when they fire, so they act on whatever model is bound at that
     * moment.
     */
    private PersonalImageFeedModel feedModel;
    /**
     * Local copy of the like state. bindData seeds it from the feed, and toggleLike flips it and
     * writes it back to feedModel.feed.isLike.
     */
    private boolean liked;
    /**
     * Local like count, seeded in bindData and moved by plus or minus one in toggleLike, which
     * also writes it back to feedModel.feed.likeCount.
     */
    private long likeCount;
    private WdImageView userIcon;
    private TextView userTitle;
    private TextView timeText;
    private ImageView moreButton;
    private TextView circleEnterText;
    private View goodsView;
    private TextView goodsDesc;
    private TextView viewCountText;
    private MoreTextView contentView;
    private View commentLayout;
    private WDLikeView likeView;
    private TextView likeCountText;
    private TextView commentCountText;
    private ImageView commentButton;
    private ImageView shareButton;
    private View voteRoot;
    private VoteView voteView;
    private TextView voteTitle;
    private TextView voteTime;
    private ImageGridLayout imageGrid;

    /**
     * Registration sits in finally, so the holder is registered with WDMessager even if storing
     * the listener or initViews throws. Registration is needed for comment() to receive events.
     */
    public PersonalImageFeedViewHolder(View itemView, FeedEventListener actionListener) {
        super(itemView);
        try {
            this.actionListener = actionListener;
            initViews(itemView);
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    /**
     * Caches every child view the card uses. It must run before bindData, because bindData
     * dereferences all of these fields without null checks.
     */
    @Override
    public void initViews(View card) {
        voteRoot = card.findViewById(R.id.vote_root);
        voteView = card.findViewById(R.id.vote_view);
        voteTitle = card.findViewById(R.id.tv_vote_title);
        voteTime = card.findViewById(R.id.tv_vote_time);
        userIcon = card.findViewById(R.id.iv_user_icon);
        userTitle = card.findViewById(R.id.tv_user_title);
        timeText = card.findViewById(R.id.tv_time);
        moreButton = card.findViewById(R.id.iv_more);
        goodsView = card.findViewById(R.id.view_good);
        goodsDesc = card.findViewById(R.id.tv_good_des);
        circleEnterText = card.findViewById(R.id.tv_circle_enter);
        viewCountText = card.findViewById(R.id.tv_view_num);
        commentLayout = card.findViewById(R.id.comment_tweet_layout);
        likeView = card.findViewById(R.id.praise_icon);
        // likeView does not take clicks itself; the like tap is handled by the commentLayout
        // listener that bindData sets.
        likeView.setClickable(false);
        likeCountText = card.findViewById(R.id.praise_text);
        commentCountText = card.findViewById(R.id.tv_comment_num);
        commentButton = card.findViewById(R.id.iv_comment);
        shareButton = card.findViewById(R.id.iv_share);
        contentView = card.findViewById(R.id.feed_content);
        imageGrid = card.findViewById(R.id.image_grid);
        // A tap on a grid image opens the image viewer route, passing the grid's full URL list as
        // listUrl and the tapped index as position.
        imageGrid.setOnImageClickListener(new ImageGridLayout.OnImageClickListener() {
            @Override
            public void onImageClick(ArrayList<String> urls, int index) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("listUrl", urls);
                bundle.putInt("position", index);
                WDBRoute.commentImage(imageGrid.getContext(), bundle);
            }
        });
    }

    @Override
    public void bindData(final int position, View parent, ViewGroup container, final PersonalImageFeedModel model) {
        // A model with no feed is skipped entirely, so the views keep showing whatever was bound
        // before.
        if (model.feed == null) return;
        this.feedModel = model;
        setPosition(position);
        setIndexes(model.frontType, model.cardId);
        PersonalCommonFeedBean feed = model.feed;

        // 2 内容(话题，热门抽奖,标签列表)
        setContent(feed.feedContent, feed.tagInfoList, feed.lotteryList, feed.authorId);

        // 3 图片
        ArrayList<String> imgList = new ArrayList<>();
        // With no images the grid is hidden; imgList stays empty and is not passed to the grid.
        if (feed.detailImgList == null || feed.detailImgList.isEmpty()) {
            imageGrid.setVisibility(View.GONE);
        } else {
            // At most nine images are shown. For example, a list of 12 URLs puts only indexes 0 to
            // 8 into the grid.
            int size = Math.min(9, feed.detailImgList.size());
            for (int i = 0; i < size; i++) {
                imgList.add(feed.detailImgList.get(i));
            }
            imageGrid.setImageUrls(imgList);
            imageGrid.setVisibility(View.VISIBLE);
        }

        // 4 更多操作
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreDialog(model);
            }
        });

        // 5 自己点赞
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLikeClicked();
            }
        });

        // 6 分享
        shareButton.setOnClickListener(this);

        // 7 评论
        commentButton.setOnClickListener(this);

        // 8 展示浏览次数
        if (feed.viewCount > 0) {
            // Shown only for a positive count, formatted through HomeUiUtil.formatCount and
            // followed by "次浏览" ("views").
            viewCountText.setVisibility(View.VISIBLE);
            viewCountText.setText(String.format("%s次浏览", HomeUiUtil.formatCount(feed.viewCount)));
        } else {
            viewCountText.setVisibility(View.GONE);
        }

        // 9设置发布时间和用户信息
        if (feed.showTime != 0) {
            long showTime = feed.showTime;
            long currentTimeMillis = System.currentTimeMillis();
            timeText.setText(HomeUiUtil.getRelativeTime(currentTimeMillis, showTime));
        } else {
            timeText.setText("");
        }
        userTitle.setText(feed.userName);
        userIcon.load(feed.userLogo);

        // 10.点赞状态
        liked = feed.isLike;
        commentLayout.setSelected(feed.isLike);
        likeView.setLikeState(liked);
        likeCount = feed.likeCount;
        // The count is always shown here, including zero. toggleLike instead blanks the text once
        // the count drops to zero.
        likeCountText.setText(String.format("%s", CommonUtil.formatNumber(feed.likeCount)));

        // 11.评论数
        commentCountText.setText(String.format("%s", CommonUtil.formatNumber(feed.commentCount)));

        // 12.加入社群
        if (feed.circleId != 0) {
            circleEnterText.setVisibility(View.VISIBLE);
            circleEnterText.setText(feed.circleName);
            circleEnterText.setOnClickListener(this);
        } else {
            circleEnterText.setVisibility(View.GONE);
        }

        // 13. 商品
        if (feed.itemList != null && feed.itemList.size() > 0) {
            // Shows the item count followed by "件商品" ("items"). For example, 3 items gives "3件商品".
            goodsDesc.setText(String.format("%s件商品", feed.itemList.size()));
            goodsView.setVisibility(View.VISIBLE);
        } else {
            goodsView.setVisibility(View.GONE);
        }

        // 14.商品数量点击事件
        goodsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking payload for the click. A JSONException is only printed, and the event
                // is still sent with whatever fields were put.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("feedId", model.feed.feedId);
                    jsonObject.put("cardType", model.frontType);
                    jsonObject.put("authorId", model.feed.authorInfo.authorId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WDUT.trackClickEvent("item_click", jsonObject);
                // Opens the goods list fragment for this feed and passes the item count to show().
                PersionalGoodsFragment newInstance = PersionalGoodsFragment.newInstance(model.feed);
                newInstance.show(goodsView.getContext(), model.feed.itemList.size());
            }
        });

        // The vote section is shown only when the feed has voteInfo. buildVoteText reads
        // feedModel.feed.voteInfo, which is already assigned at this point.
        if (model.feed.voteInfo != null) {
            PersonalCommonFeedBean.VoteInfo voteInfo = model.feed.voteInfo;
            voteRoot.setVisibility(View.VISIBLE);
            voteTitle.setText(voteInfo.name);
            setVoteTime(buildVoteText(voteInfo.matchVoteNum));
            // The vote counts as over once gmtMatchEnd is earlier than the current time.
            voteView.setTimeOver(model.feed.voteInfo.gmtMatchEnd - System.currentTimeMillis() < 0);
            // The first id in myVoteJoinList marks the option the user already chose.
            if (voteInfo.myVoteJoinList != null && voteInfo.myVoteJoinList.size() > 0) {
                voteView.setSelectId(voteInfo.myVoteJoinList.get(0).longValue());
            }
            voteView.bindJoinList(voteInfo.joinList);
            voteView.setVoteListener(new VoteItemListener() {
                @Override
                public boolean onVoteClick(View view, int position, boolean select) {
                    if (!select) {
                        showVoteCancelDialog(model.feed.voteInfo, voteView, view);
                    } else {
                        submitVote(view, model.feed.voteInfo.id + "", voteView.getData().get(position));
                    }
                    return true;
                }
            });
        } else {
            voteRoot.setVisibility(View.GONE);
        }
    }

    /**
     * An empty text hides the time line instead of showing a blank row.
     */
    private void setVoteTime(String text) {
        if (!TextUtils.isEmpty(text)) {
            voteTime.setText(text);
            voteTime.setVisibility(View.VISIBLE);
        } else {
            voteTime.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the participant count plus any remaining time. For example, 1200 gives
     * formatCount(1200) followed by "人参与 " ("people joined"), then getRemainingTime's text when it
     * is non-empty. The method reads feedModel.feed.voteInfo, so feedModel must hold a feed with
     * voteInfo.
     */
    private String buildVoteText(long voteNum) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(HomeUiUtil.formatCount(voteNum));
        stringBuffer.append("人参与 ");
        long gmtMatchEnd = feedModel.feed.voteInfo.gmtMatchEnd;
        long currentTimeMillis = System.currentTimeMillis();
        if (!TextUtils.isEmpty(HomeUiUtil.getRemainingTime(currentTimeMillis, gmtMatchEnd))) {
            stringBuffer.append(HomeUiUtil.getRemainingTime(currentTimeMillis, gmtMatchEnd));
        }
        return stringBuffer.toString();
    }

    /**
     * Sends a vote for a single option: matchJoinIds holds just that option's id. The bound model
     * is captured first so the callback can detect that the holder was rebound.
     */
    private void submitVote(final View view, String matchId, JoinInfo joinInfo) {
        List<String> ids = new ArrayList<>();
        ids.add(joinInfo.id + "");
        VoteReq voteReq = new VoteReq();
        voteReq.matchJoinIds = ids;
        voteReq.matchId = matchId;
        final PersonalImageFeedModel votedModel = feedModel;
        ThorManager.getInstance().getService(HomeThorApi.class).voteMatch(voteReq, new ThorCallback<VoteRes>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, VoteRes res) {
                handleVoteResult(thorStatus, res);
            }

            public void handleVoteResult(ThorStatus thorStatus, VoteRes res) {
                // If the holder was bound to another model while the request was in flight, the
                // result is dropped so the reused card is left unchanged.
                if (feedModel != votedModel) {
                    return;
                }
                // A missing result or an empty voteId is treated as failure and shows the toast
                // "投票失败，请重试" ("vote failed, please retry").
                if (res == null || TextUtils.isEmpty(res.voteId)) {
                    ToastManager.appDefaultToast(Globals.getApplication(), "投票失败，请重试");
                    return;
                }
                // Marks the tapped option as voted, then rebuilds the time line from the
                // VoteView's own total rather than from matchVoteNum.
                voteView.setVoteState(view, true);
                setVoteTime(buildVoteText(voteView.getTotal()));
            }

            @Override
            public void onFailure(ThorException e) {
                // Network failures show the exception message as a toast.
                ToastManager.appDefaultToast(Globals.getApplication(), e.getMessage());
            }
        });
    }

    /**
     * Cancels the user's vote for the given matchId. On true it resets the VoteView and the tapped
     * option's state, then refreshes the participant line.
     */
    private void cancelVote(String matchId, final VoteView voteView, final View view) {
        Map<String, String> post = new HashMap<>(1);
        post.put("matchId", matchId);
        ThorManager.getInstance().getService(HomeThorApi.class).cancelVote(post, new ThorCallback<Boolean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Boolean result) {
                handleCancelResult(thorStatus, result);
            }

            public void handleCancelResult(ThorStatus thorStatus, Boolean result) {
                if (result) {
                    voteView.resetVote();
                    voteView.setVoteState(view, false);
                    // The outer field is used here. bindData passes that same voteView in as the
                    // parameter, so both refer to one view.
                    setVoteTime(buildVoteText(PersonalImageFeedViewHolder.this.voteView.getTotal()));
                } else {
                    // A false result shows the toast "取消投票失败，请重试" ("cancel vote failed, please
                    // retry").
                    ToastManager.appDefaultToast(Globals.getApplication(), "取消投票失败，请重试");

                }
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(Globals.getApplication(), e.getMessage());

            }
        });
    }

    /**
     * Offers two actions: "取消投票" ("cancel vote") and a second one with an empty title. Only the
     * first triggers cancelVote, and every action tap dismisses the dialog.
     */
    private void showVoteCancelDialog(final PersonalCommonFeedBean.VoteInfo voteInfo,
                                      final VoteView voteView, final View view) {
        List<BottomAction> actions = new ArrayList<BottomAction>();
        actions.add(new BottomAction("取消投票", 1));
        actions.add(new BottomAction("", 2));
        final BottomDialog dialog = new BottomDialog();
        dialog.setActions(actions);
        // The cast requires the card's context to be a FragmentActivity, since the dialog is shown
        // through its support fragment manager.
        dialog.show(((FragmentActivity) itemView.getContext()).getSupportFragmentManager(), "bottomDialog");
        dialog.setCallback(new BottomDialog.ActionListener() {
            @Override
            public void onActionClick(BottomAction action, int position) {
                if (action.action == "取消投票") {
                    cancelVote(voteInfo.id + "", voteView, view);
                }
                dialog.dismiss();
            }

            @Override
            public void onDismissed() {
            }
        });
    }

    /**
     * Posts feedId and authorId to the delete API. On success the model goes to
     * actionListener.onFeedItem; otherwise the toast "删除失败" ("delete failed") is shown.
     */
    private void deleteFeed(final PersonalImageFeedModel model) {
        Map<String, String> post = new HashMap<>(2);
        post.put("feedId", model.feed.feedId);
        post.put("authorId", model.feed.authorId);
        ThorManager.getInstance().getService(HomeThorApi.class).deleteFeed(post, new ThorCallback<DeleteFeedRes>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, DeleteFeedRes res) {
                handleDeleteResult(thorStatus, res);
            }

            public void handleDeleteResult(ThorStatus thorStatus, DeleteFeedRes res) {
                if (res.success) {
                    actionListener.onFeedItem(model);
                } else {
                    ToastManager.appDefaultToast(Globals.getApplication(), "删除失败");

                }
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(Globals.getApplication(), e.getMessage());

            }
        });
    }

    /**
     * 显示BottomDialog
     */
    private void showMoreDialog(final PersonalImageFeedModel model) {
        List<BottomAction> actions = new ArrayList<BottomAction>();
        // The host of the page is offered "删除" ("delete"), anyone else "举报" ("report"). Both
        // dialogs also carry a second action with an empty title.
        if (model.isHost) {
            actions.add(new BottomAction("删除", 1));
        } else {
            actions.add(new BottomAction("举报", 1));
        }
        actions.add(new BottomAction("", 2));
        final BottomDialog dialog = new BottomDialog();
        dialog.setActions(actions);
        dialog.show(((FragmentActivity) itemView.getContext()).getSupportFragmentManager(), "bottomDialog");
        dialog.setCallback(new BottomDialog.ActionListener() {
            @Override
            public void onActionClick(BottomAction action, int position) {
                // Delete calls the API, report opens the report page, and any other action just
                // dismisses the dialog.
                if (action.action == "删除") {
                    deleteFeed(model);
                } else if (action.action == "举报") {
                    reportFeed(model.feed.feedId, model.feed.authorId);
                }
                dialog.dismiss();
            }

            @Override
            public void onDismissed() {
            }
        });
    }

    /**
     * Appends the feed id as feedId and the author id as feedUserId to the report page URL, then
     * opens it through Nav with the application context.
     */
    private void reportFeed(String feedId, String authorId) {
        StringBuffer uriBuffer = new StringBuffer("https://h5.report.example/m/report-center/index.html#/?businessId=8");
        uriBuffer.append("&feedId=");
        uriBuffer.append(feedId);
        uriBuffer.append("&feedUserId=");
        uriBuffer.append(authorId);
        Nav.from(AppUtil.getAppContext()).toUri(uriBuffer.toString());
    }

    /**
     * 设置内容（抽奖、标签、正文）
     */
    private void setContent(String content, List<TagBean> tags, List<LotteryInfoBean> lotteryInfoList, final String authorId) {
        // LinkMovementMethod is what delivers taps to the ClickableSpans added below; without it,
        // tags, lotteries and links would not respond.
        contentView.getShowTextView().setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        appendLotteries(contentBuilder, lotteryInfoList, authorId);
        appendTags(contentBuilder, tags, authorId);
        if (!TextUtils.isEmpty(content)) {
            // LinkSpanUtil splits the body into links and plain text. Links get a LinkClickSpan in
            // the link color carrying authorId, and the other text gets a DarkTextSpan.
            contentBuilder.append(LinkSpanUtil.buildLinkText(content, new LinkSpanUtil.SpanProvider() {
                @Override
                public ClickableSpan createLinkSpan(String link, LinkSpanUtil.ClickCallback callback) {
                    return new LinkSpanUtil.LinkClickSpan(Color.parseColor("#4A90E2"), callback, authorId);
                }

                @Override
                public ClickableSpan createTextSpan() {
                    return new DarkTextSpan();
                }
            }));
        }
        // Sets a bold typeface for MoreTextView's "more" text, then hands over the assembled text.
        contentView.setMoreTextStyle(Typeface.defaultFromStyle(Typeface.BOLD));
        contentView.setText(contentBuilder);
    }

    /**
     * Appends each tag as "#name" plus a space, with a TagSpan over "#name". For example, a
     * builder "AB" (length 2) gets a space, so tagStartIndex is 3. The tag "my tag" becomes
     * "#mytag" (6 chars) with its span on [3,9), and the next tag starts at 10.
     */
    private void appendTags(SpannableStringBuilder contentBuilder, List<TagBean> tags, String authorId) {
        if (tags == null || tags.size() == 0) {
            return;
        }
        if (contentBuilder.length() > 0) {
            contentBuilder.append(" ");
        }
        int tagStartIndex = contentBuilder.length();
        for (TagBean tag : tags) {
            String name = tag.tagName;
            String url = tag.redirectUrl;
            String tagContent = String.format("#%s", name);
            // Removes all whitespace from the tag text. The span length below uses this stripped
            // length, so it matches the text actually appended.
            tagContent = tagContent.replaceAll("\\s*", "");
            contentBuilder.append(tagContent);
            contentBuilder.append(" ");
            TagSpan tagSpan = new TagSpan(url, authorId, name);
            contentBuilder.setSpan(tagSpan, tagStartIndex, tagStartIndex + tagContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Moves past the tag text and its trailing space, in step with the two appends above.
            tagStartIndex += tagContent.length() + 1;

        }
    }

    /**
     * 拼接抽奖信息
     */
    private void appendLotteries(SpannableStringBuilder contentBuilder, List<LotteryInfoBean> lotteryInfoList, String authorId) {
        // Each valid lottery is appended as three spaces, the title and one space. An icon
        // ImageSpan covers the first two spaces and a LotterySpan covers the title.
        if (lotteryInfoList == null || lotteryInfoList.size() == 0) {
            return;
        }
        if (contentBuilder.length() > 0) {
            contentBuilder.append(" ");
        }
        int tagStartIndex = contentBuilder.length();
        for (LotteryInfoBean lottery : lotteryInfoList) {
            String title = lottery.title;
            String url = lottery.url;
            // Entries without a title or URL are skipped. Nothing is appended for them, so
            // tagStartIndex stays correct.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                continue;
            }
            contentBuilder.append("   ").append(title).append(" ");
            Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.wdb_homepage_icon_lottery);
            // The bounds must be set before use; here they are the drawable's intrinsic size,
            // which the draw override below relies on through getBounds().bottom.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan bold = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                    // For baseline alignment the icon is moved to x and y minus its height, so its
                    // bottom edge sits on the text baseline y. Other alignments fall back to the
                    // default drawing.
                    if (mVerticalAlignment != ALIGN_BASELINE) {
                        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                    } else {
                        Drawable b = getDrawable();
                        canvas.save();
                        canvas.translate(x, y - b.getBounds().bottom);
                        b.draw(canvas);
                        canvas.restore();
                    }
                }
            };
            // Covers offsets 0 and 1 of the three leading spaces. For example, with a start of 0
            // and title "Draw", the icon spans [0,2) and the LotterySpan spans [3,7).
            contentBuilder.setSpan(bold, tagStartIndex, tagStartIndex + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            LotterySpan lotterySpan = new LotterySpan(url, authorId);
            contentBuilder.setSpan(lotterySpan, tagStartIndex + 3, tagStartIndex + 3 + title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Advances by the three spaces, the title and the trailing space. With title "Draw"
            // from 0, the next entry starts at 8.
            tagStartIndex += title.length() + 1 + 3;
        }

    }

    /**
     * Toggles the like only when CommonUtil.checkLogin reports a logged-in user; otherwise nothing
     * changes locally.
     */
    private void onLikeClicked() {
        boolean isLogin = CommonUtil.checkLogin(itemView.getContext(), null);
        if (isLogin) {
            toggleLike();
        }
    }

    /**
     * Flips the like state at once, without waiting for FeedLikeUtil. For example, an unliked feed
     * with 5 likes becomes liked with 6, starts the animation and sends "1"; unliking at 1 gives 0
     * and a blank count.
     */
    public void toggleLike() {
        int likeType;
        if (liked) {
            likeType = 0;
            liked = false;
            likeCount--;
            stopLikeAnimation();
            feedModel.feed.isLike = false;
            FeedLikeUtil.likeFeed(feedModel.feed, "0");
        } else {
            likeType = 1;
            liked = true;
            likeCount++;
            startLikeAnimation();
            feedModel.feed.isLike = true;
            FeedLikeUtil.likeFeed(feedModel.feed, "1");
        }
        // The new count is written back to the feed bean so a later bindData of the same model
        // shows it.
        feedModel.feed.likeCount = likeCount;
        String likeString = likeCount > 0 ? String.format("%s", CommonUtil.formatNumber(likeCount)) : "";
        likeCountText.setText(likeString);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("feedId", feedModel.feed.feedId);
            jsonObject.put("cardType", feedModel.frontType);
            jsonObject.put("authorId", feedModel.feed.authorInfo.authorId);
            jsonObject.put("likeType", likeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the like click with likeType 1 for a like and 0 for an unlike.
        WDUT.trackClickEvent("like", jsonObject);
    }

    private void startLikeAnimation() {
        likeView.setLikeStateAnimation(true);
    }

    private void stopLikeAnimation() {
        likeView.setLikeStateAnimation(false);
    }

    /**
     * Collects the share fields and hands them to actionListener.onFeedAction. The share image is
     * the first detail image, or the author's logo when there are none.
     */
    private void shareFeed(PersonalCommonFeedBean feed, boolean isHost, long fansCount, String sourceType) {
        String url = feed.shareUrl;
        String content = feed.feedContent;
        String imageUrl;
        if (feed.detailImgList == null || feed.detailImgList.size() <= 0) {
            imageUrl = feed.authorInfo.userLogo;
        } else {
            imageUrl = feed.detailImgList.get(0);
        }
        int cardType = feed.frontType;
        String userLogo = feed.authorInfo.userLogo;
        String userName = feed.authorInfo.userName;
        String authorId = feed.authorInfo.authorId;
        String videoId = feed.videoId;
        String authorId1 = "";
        // authorId1 holds the logged-in user's id, or stays an empty string when no user info is
        // available.
        if (WdLogin.getInstance().getUserInfo() != null && WdLogin.getInstance().getUserInfo().info != null) {
            authorId1 = WdLogin.getInstance().getUserInfo().info.userId;
        }
        int status = feed.status;//feed的状态
        String forwardUrl = feed.forwardUrl;
        actionListener.onFeedAction(url, content, imageUrl, cardType, userLogo, userName, authorId, videoId, authorId1, fansCount, status, isHost, sourceType, forwardUrl);
    }

    /**
     * 打开评论
     */
    private void openComments() {
        // There is nothing to open without a feed id.
        if (feedModel == null || feedModel.feed == null || TextUtils.isEmpty(feedModel.feed.feedId)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("feedId", feedModel.feed.feedId);
            jsonObject.put("cardType", feedModel.frontType);
            jsonObject.put("authorId", feedModel.feed.authorInfo.authorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("comment", jsonObject);
        HashMap<String, String> datas = new HashMap<>(5);
        datas.put("feedId", String.valueOf(feedModel.feed.feedId));
        datas.put("authorId", feedModel.feed.authorInfo.authorId);
        // When the feed has no comments, autoSend=1 is added to the comment list route.
        if (feedModel.feed.commentCount == 0) {
            datas.put("autoSend", "1");
        }
        datas.put("transparent", "1");
        datas.put("transitionType", "3");//页面切换动画
        // Opens the comment list route with request code 3000.
        RouteUtils.route(commentButton.getContext(), RouteUtils.getRouteURL("dynamic/feed_comment_list", datas), 3000);//前往评论列表

    }

    @WDSubscribe(route = "EVENT_VIDEO_COMMENT")
    public void comment(WDMessage wdMessage) {
        if (wdMessage.getValue() instanceof CommentEvent) {
            CommentEvent commentEvent = (CommentEvent) wdMessage.getValue();
            LogUtil.getLogger().d("commentEvent PersonalVideoFeedVH:" + commentEvent.toString());
            if (feedModel != null && feedModel.feed != null) {
                if (feedModel.feed.feedId.equals(commentEvent.feedId)) {
                    if (feedModel.feed.commentCount != commentEvent.totalNum) {
                        feedModel.feed.commentCount = commentEvent.totalNum;
                        commentCountText.setText(String.format("%s", CommonUtil.formatNumber(commentEvent.totalNum)));
                    }
                }
            }

        }
    }

    /**
     * Logs the click, then opens the native detail page when frontType is 0 or 101. For any other
     * type it opens targetUrl as a static H5 page when that URL is non-empty.
     */
    private void openFeedDetail() {
        if (feedModel == null || feedModel.feed == null || TextUtils.isEmpty(feedModel.feed.feedId)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("authorId", feedModel.feed.authorId);
            jsonObject.put("feedId", feedModel.feed.feedId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("seller_tab_content", jsonObject);
        if (feedModel.feed.frontType == 0
                || feedModel.feed.frontType == 101) {
            HashMap<String, String> args = new HashMap<>();
            if (!TextUtils.isEmpty(feedModel.feed.authorId)) {
                args.put("authorId", feedModel.feed.authorId);
            }
            args.put("feedId", feedModel.feed.feedId);
            WDBRoute.navToFeedDetail(AppUtil.getAppContext(), args);
        } else if (!TextUtils.isEmpty(feedModel.feed.targetUrl)) {
            HybridClient.toStaticH5(AppUtil.getAppContext(), feedModel.feed.targetUrl);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_circle_enter) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("feedId", feedModel.feed.feedId);
                jsonObject.put("cardType", feedModel.frontType);
                jsonObject.put("circleId", feedModel.feed.circleId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WDUT.trackClickEvent("circle_icon", jsonObject);
            Nav.from(AppUtil.getAppContext()).toUri(feedModel.feed.circleUrl);

        } else if (i == R.id.iv_comment) {
            openComments();

        } else if (i == R.id.iv_share) {
            shareFeed(feedModel.feed, feedModel.isHost, feedModel.fansCount, String.valueOf(feedModel.frontType));

        }
    }

    /**
     * A clickable hashtag drawn in the link color without an underline. A tap does nothing when
     * url is empty; otherwise it logs authorId and tagName and opens url.
     */
    public class TagSpan extends ClickableSpan {

        /* 标签的点击地址 */
        private String url;
        private String tagName;
        private String authorId;

        public TagSpan(String url, String authorId, String tagName) {
            this.url = url;
            this.tagName = tagName;
            this.authorId = authorId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            /*设置标签颜色、无下划线*/
            ds.setColor(Color.parseColor("#FF4A90E2"));
            ds.setUnderlineText(false);

        }

        @Override
        public void onClick(View widget) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // UT
            Map<String, Object> args = new NullMap<>(2);
            args.put("authorId", authorId);
            args.put("tagName", tagName);
            WDUT.trackClickEvent("tag", args);

            // 路由
            Nav.from(AppUtil.getAppContext()).toUri(url);
        }
    }

    /**
     * A clickable link in a caller-chosen color without an underline. A tap logs url_click and
     * opens url with no emptiness check.
     */
    class UrlSpan extends ClickableSpan {

        private String url;
        private int textColor;
        String authorId;

        UrlSpan(String url, int textColor, String authorId) {
            this.url = url;
            this.textColor = textColor;
            this.authorId = authorId;
        }

        @Override
        public void onClick(View widget) {
            // UT
            Map<String, Object> args = new NullMap<>(2);
            args.put("authorId", authorId);
            args.put("url", url);
            WDUT.trackClickEvent("url_click", args);

            // 路由
            Nav.from(AppUtil.getAppContext()).toUri(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(textColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * A clickable lottery title in the link color. A tap is ignored when url is empty; otherwise
     * it logs lottery_type and navigates using the tapped widget's context.
     */
    class LotterySpan extends ClickableSpan {

        private String url;
        private String authorId;

        public LotterySpan(String url, String authorId) {
            this.url = url;
            this.authorId = authorId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF4A90E2"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            // UT
            Map<String, Object> args = new NullMap<>(2);
            args.put("authorId", authorId);
            args.put("url", url);
            WDUT.trackClickEvent("lottery_type", args);

            // 路由
            Nav.from(widget.getContext()).toUri(url);
        }

    }

    /**
     * Colors non-link body text dark without an underline. Its onClick is empty, so tapping that
     * text does nothing.
     */
    public class DarkTextSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#333333"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

        }
    }
}
