/*
 * Renders one buyer-experience feed: the author header with a purchase tag and relative time, a
 * like toggle, a title, linkified expandable text and a nine-grid of pictures. bind() stores the
 * feed, author and relation beans, which the click handlers and the message subscriber read later.
 * Like state lives in several places that updateLikeState keeps in step: likeView's tag holds the
 * count as a Long, both views' selected flags hold the liked state, and feed.likeNum and
 * currentUserInfo.isLike mirror them in the beans. The holder registers with WDMessager on
 * construction and applies like-state broadcasts whose feedId matches its own.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDNineImgView;
import com.jalnelix.android.wdb.business.ui.adapter.NineImgAdapter;
import com.jalnelix.android.wdb.business.ui.text.ClickLinkMovementMethod;
import com.jalnelix.android.wdb.business.ui.text.OnNoSpanTextClick;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.fenvolin.qualator.buyer.model.feed.VapFeedShopInfoBean;
import com.jalnelix.android.wdb.follow.model.VapFeedUserInfo;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.util.LinkifyUtil;
import com.jalnelix.android.wdb.homepage.view.MoreTextView2;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.event.FeedLikeState;
import melrelor.listener2.FeedLikeClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyerHeartFeedViewHolder2 extends BaseViewHolder{
    /**
     * Called without a null check on a logged-in like tap, so it must be set before such a tap.
     */
    private FeedLikeClickListener likeListener;
    private WdImageView avatarView;
    private TextView authorNameView;
    private TextView authorTagView;
    private TextView createTimeView;
    private View tweetLayout;
    private TextView likeView;
    private TextView titleView;
    private MoreTextView2 contentView;
    private WDNineImgView nineImgView;
    private VapFeedShopInfoBean authorInfo;//作者信息
    private VapFeedUserInfo currentUserInfo;//当前用户关系信息
    private String feedId;//feed Id
    private BuyerHeartFeedFlowBean.BuyerHeartFeed feed;

    public BuyerHeartFeedViewHolder2(View itemView) {
        super(itemView);
        // finally makes the WDMessager registration happen even if a view lookup throws, although
        // the exception still propagates out of the constructor.
        try {
            bindViews();
            bindClicks();
        }finally {
            WDMessager.getInstance().register(this);
        }
    }

    public void setLikeListener(FeedLikeClickListener likeListener) {
        this.likeListener = likeListener;
    }

    private void bindClicks() {
        tweetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WdLogin.getInstance().isLogin()) {
                    // The listener gets the intended new state and the count from the tag before
                    // toggleLike changes them. Swapping the two calls would report the
                    // already-toggled count.
                    likeListener.onFeeLickClick(!tweetLayout.isSelected(), feedId, authorInfo.authorId, (Long) likeView.getTag());
                    toggleLike();
                } else {
                    WdLogin.getInstance().jumpToLoginPage(v.getContext());
                }
            }
        });
        itemView.findViewById(R.id.user_card_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> kv = new NullMap<>(2);
                kv.put("authorId", authorInfo.authorId);
                kv.put("feedId", feedId);
                WDUT.trackClickEvent("koubeiPortrait", kv);
                HashMap<String, String> params = new HashMap<>(1);
                params.put("userId", authorInfo.authorId);
                String routeUrl = RouteUtils.getRouteURL("seller_profile", params);
                RouteUtils.route(v.getContext(), routeUrl);
            }
        });
        contentView.setOnExpandStateChangeListener(new MoreTextView2.ExpandStateListener() {
            @Override
            public void onExpandStateChanged(boolean isExpand) {
                // The open event is logged only when the callback reports false. A true report
                // logs nothing.
                if(!isExpand){
                    WDUT.trackClickEvent("open");
                }
            }
        });
    }

    private void bindViews() {
        avatarView = itemView.findViewById(R.id.mp_tips_head_iv);
        authorNameView = itemView.findViewById(R.id.mp_feed_tips_author_name);
        authorTagView = itemView.findViewById(R.id.mp_feed_tips_author_tag);
        createTimeView = itemView.findViewById(R.id.mp_feed_tips_create_time);
        tweetLayout = itemView.findViewById(R.id.feed_tweet_layout);
        likeView = itemView.findViewById(R.id.tv_like_heart);

        titleView = itemView.findViewById(R.id.dync_detail_content_title);
        contentView = itemView.findViewById(R.id.dync_detail_content);
        nineImgView = itemView.findViewById(R.id.dync_detail_nine_grid);

    }

    public void bind(BuyerHeartFeedFlowBean mBuyerHeartFeedFlowBean) {
        // Forces the row visible on every bind.
        itemView.setVisibility(View.VISIBLE);
        // These fields must be set before bindHeader and updateLikeState, which read authorInfo,
        // feed and currentUserInfo.
        feed = mBuyerHeartFeedFlowBean.getFeed();
        feedId = feed.getFeedId();
        authorInfo = mBuyerHeartFeedFlowBean.authorInfo;
        currentUserInfo = mBuyerHeartFeedFlowBean.currentUserInfo;
        bindHeader(feed);
        updateLikeState(feed.likeNum, isNonZero(currentUserInfo.isLike));
        bindContent(feed.buyerExper.title, feed.buyerExper.content, feed.buyerExper.pics);
    }

    private void bindHeader(BuyerHeartFeedFlowBean.BuyerHeartFeed feed) {
        avatarView.load(authorInfo.authorLogo);
        authorNameView.setText(authorInfo.authorName);
        // A count above one shows the formatted count, for example 3 gives 买过3次. A count of 0 or 1
        // shows plain 买过.
        if (feed.buyNum > 1) {
            authorTagView.setText(String.format("买过%s次",
                    FollowCommonUtil.formatCount(feed.buyNum)));
        } else {
            authorTagView.setText("买过");
        }
        authorTagView.setVisibility(View.VISIBLE);
        final long timeStamp = feed.showTime;
        // A non-positive showTime hides the time as INVISIBLE rather than GONE, so it keeps its
        // layout space. Visibility is only changed when it differs.
        if (timeStamp > 0) {
            String timeText = FollowCommonUtil.formatRelativeTime(System.currentTimeMillis(), timeStamp);
            createTimeView.setText(timeText);
            if (createTimeView.getVisibility() != View.VISIBLE) {
                createTimeView.setVisibility(View.VISIBLE);
            }
        } else {
            if (createTimeView.getVisibility() != View.INVISIBLE) {
                createTimeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void toggleLike() {
        // The cast relies on updateLikeState having stored a Long in the tag, which bind ensures.
        long likeNum = (long) likeView.getTag();
        final boolean selected = tweetLayout.isSelected();
        final int type;
        // A selected like turns into an unlike with type 0 and the count minus one. For example, a
        // count of 5 goes to 4, and an unselected 0 goes to 1 with type 1.
        if (selected) {
            type = 0;
            likeNum -= 1;
        } else {
            type = 1;
            likeNum += 1;
        }
        Map<String, Object> kv = new NullMap<>(3);
        kv.put("authorId", authorInfo.authorId);
        kv.put("feedId", feedId);
        kv.put("type", type);
        WDUT.trackClickEvent("like", kv);
        updateLikeState(likeNum, !selected);
    }

    private void updateLikeState(long likeNum, boolean select) {
        // Zero or negative counts are clamped to 0 and show the 喜欢 placeholder. The tag still gets
        // 0L so the cast in toggleLike keeps working.
        if (likeNum <= 0) {
            likeView.setText("喜欢");
            likeView.setTag(0L);
            feed.likeNum = 0;
        } else {
            likeView.setText(String.format("%s", FollowCommonUtil.formatCount(likeNum)));
            likeView.setTag(likeNum);
            feed.likeNum = likeNum;
        }
        if (select) {
            tweetLayout.setSelected(true);
            likeView.setSelected(true);
        } else {
            tweetLayout.setSelected(false);
            likeView.setSelected(false);
        }
        // Stores the liked state back as 1 or 0, the same encoding bind reads with isNonZero.
        currentUserInfo.isLike = boolToInt(select);
    }


    private void bindContent(String title, String content, List<String> pics) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        // Links found in the content are drawn as LinkSpan in #4A90E2, built by the factory passed
        // here.
        CharSequence text = LinkifyUtil.linkifyWithSpanFactory(content, "链接", new LinkifyUtil.LinkSpanFactory() {
            @Override
            public ClickableSpan createSpan(final String url) {
                return new LinkSpan(url, Color.parseColor("#4A90E2"));
            }
        });
        contentView.setText(text);
        // Taps that miss every span toggle the expand state, while taps on a span run that span's
        // onClick. Long click is turned off on the inner text view.
        ClickLinkMovementMethod movementMethod = new ClickLinkMovementMethod();
        movementMethod.setOnNoSpanTextClick(new OnNoSpanTextClick() {
            @Override
            public void onNoSpanClickListener(View v) {
                contentView.toggleExpand();
            }
        });
        contentView.getTextView().setMovementMethod(movementMethod);
        contentView.getTextView().setLongClickable(false);

        if (pics == null || pics.size() == 0) {
            nineImgView.setVisibility(View.GONE);
        } else {
            nineImgView.setVisibility(View.VISIBLE);
            // The pictures are copied into an ArrayList because Bundle.putStringArrayList needs
            // that type, and the same list backs both the grid and the viewer.
            final ArrayList<String> imageList = new ArrayList<>();
            imageList.addAll(pics);
            NineImgAdapter mAdapter = new NineImgAdapter() {
                @Override
                public void ItemClick(Context context, WdImageView iv, int position, Object url) {
                    openImage(context, iv, position, (String) url);
                }

                @Override
                public void defineImg(Context context, WdImageView iv, Object imageUrl) {
                    loadImage(context, iv, (String) imageUrl);
                }

                public void loadImage(Context context, WdImageView iv, String url) {
                    iv.setCornersRadius(AppUtil.DensityUtil.dip2px(context, 3));
                    iv.setBackgroundColor(0);
                    iv.setPlaceHolderImg(itemView.getResources().getDrawable(R.drawable.wdb_follow_default_place_holder));
                    iv.load(url);
                }

                public void openImage(Context context, WdImageView iv, int position, String url) {
                    // Only in-range positions are logged, but the image viewer opens whatever the
                    // position.
                    if (position >= 0 && position < imageList.size()) {
                        Map<String, Object> kv = new NullMap<>(1);
                        kv.put("picId", imageList.get(position));
                        WDUT.trackClickEvent("koubeiPIcClick", kv);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("listUrl", imageList);
                    bundle.putInt("position", position);
                    WDBRoute.commentImage(itemView.getContext(), bundle);
                }

            };
            nineImgView.setAdapter(mAdapter);
            nineImgView.setImgData(imageList);
        }
    }

    /**
     * Opens its URL through Nav with the application context, and draws in its colour with no
     * underline.
     */
    class LinkSpan extends ClickableSpan {
        private final String url;
        private final int color;

        LinkSpan(final String url, int color) {
            this.url = url;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            WDUT.trackClickEvent("link");
            Nav.from(AppUtil.getAppContext()).toUri(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }


    private boolean isNonZero(int i) {
        return i != 0;
    }

    private int boolToInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Looks up the divider view each time it is called.
     */
    public void setBottomLineVisible(boolean visible) {
        final View bottomLine = itemView.findViewById(R.id.other_rec_bottom_line);
        if (visible) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.GONE);
        }
    }


    /**
     * Handles like-state broadcasts. Events for other feeds are ignored, and a negative likeNum is
     * clamped to 0 before the state is applied. Every event is logged at warning level first.
     */
    @WDSubscribe(route = "main_feed_tab_tweet_message")
    public void onFeedTweetEvent(WDMessage msg) {
        Log.w("onFeedTweetEvent",msg.toString());
        FeedLikeState state = (FeedLikeState) msg.getValue();
        // TextUtils.equals also accepts nulls, treating two nulls as equal.
        if (!TextUtils.equals(state.feedId, feedId)) {
            return;
        }
        final long likeNum = state.likeNum >= 0 ? state.likeNum : 0;
        updateLikeState(likeNum, state.liked);
    }

}
