package com.jalnelix.android.wdb.melrelor.activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.model.WDRedPacketNewMsg;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveHisCommentListDO;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMaterialCache;
import com.jalnelix.android.wdb.melrelor.subtitle.LiveSubtitleView;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleCoordinator;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleViewingState;
import com.jalnelix.android.wdb.melrelor.widget.GoodsOnScreenLayout;
import com.jalnelix.android.wdb.melrelor.widget.LiveBuyingMsgLayout;
import com.jalnelix.android.wdb.melrelor.widget.LiveShareFollowNoticeView;
import com.jalnelix.android.wdb.melrelor.widget.MarqueTextView;
import com.jalnelix.android.wdb.melrelor.widget.TweetFloatAnimator;
import com.jalnelix.android.wdb.melrelor.widget.TweetView;
import com.jalnelix.android.wdb.melrelor.widget.TxVDPlayerView;
import com.jalnelix.android.wdb.melrelor.widget.TxVDPlayerVodView;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LiveFocusGuideDialog;
import com.jalnelix.android.wdb.melrelor.widget.effect.LiveGiftEffectView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.processor.PostProcessor;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.event.SkuEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;
import java.util.List;

import melrelor.api4.ApiCallback;
import melrelor.adapter2.CommentAdapter;
import melrelor.adapter2.GoodsAdapter;
import melrelor.admin.LiveDialogController;
import melrelor.admin.LiveNavigator;
import melrelor.admin.LivePlayerManager;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveTracker;
import melrelor.admin.VodPlayerManager;
import melrelor.dedup.LiveRoomViewModel;

/**
 * 直播间
 */
public class LiveFragment extends UTFragment implements View.OnClickListener {
    private static int hideDelayMs = 4000;
    private ApiCallback<LiveHisCommentListDO> commentHistory;
    private LiveRoomViewModel chatPresenter;
    private PostProcessor loginPostProcessor;
    private Runnable hideNoticeTask;
    private TxVDPlayerView playerView;
    private LinearLayout bottomContainer;
    private TextView titleText;
    private WdImageView coverImage;
    private Runnable enterRoomHideTask;
    private LiveBuyingMsgLayout buyingMsgLayout;
    private LiveGiftEffectView giftEffectView;
    private LiveSubtitleView subtitleView;
    private SubtitleCoordinator subtitleController;
    private LiveShareFollowNoticeView followNoticeView;
    private TextView statusText;
    private LinearLayout footerLayout;
    private View noticeView;
    private MarqueTextView noticeText;
    private View goodsLayoutVod;
    private View maskView;
    private TextView goodsNumVod;
    private View panelView;
    private View rootView;
    private WdImageView adGif1;
    private WdImageView adGif2;
    private LinearLayout rankLayout;
    private TextView rankText;
    private TextView drawInText;
    private FrameLayout drawInLayout;
    private LinearLayout actionLayout;
    private RelativeLayout redPacketLayout;
    private TextView rankText2;
    private GoodsOnScreenLayout goodsOnScreenLayout;
    private LiveFocusGuideDialog focusGuideDialog;
    private LinearLayout boostEntranceLayout;
    private View followedBadgeView;
    private ImageView closeIcon;
    private FrameLayout couponLayout;
    private FrameLayout bottomFrameLayout;
    private PurpleVGiftMaterialCache giftMaterialCache;
    private TextView redPacketStatus;
    private boolean goodsDialogShowing;
    private View bannerView;
    private View horizontalNoFullView;
    private View cardView;
    private View portraitSurfaceView;
    private View horizontalSurfaceView;
    private LinearLayout chatLayout;
    private RelativeLayout bottomContainer2;
    private LinearLayout interactionLayout;
    private RelativeLayout inputLayout;
    private WdImageView liveMsgTopAvatar;
    private TextView liveMsgTopName;
    private TextView countdownText;
    private LinearLayout goodsExplainLayout;
    private LinearLayout backToLiveLayout;
    private WDImageView backToLiveIcon;
    private TxVDPlayerVodView vodPlayerView;
    private WDLoadingLayout loadingLayout;
    private TextView shopNameText;
    private TextView viewCountText;
    private WdImageView badgeImage;
    private TextView followHintText;
    private View contentView;
    private View bottomBarView;
    private TextView countText;
    private View followGuideView;
    private View liveMoreButton;
    private TweetView tweetView;
    private TweetFloatAnimator bottomPanel;
    private TextView cleanScreenButton;
    private TextView bottomHintText;
    private ViewGroup rootContainer;
    private WdRecyclerView commentList;
    private CommentAdapter commentAdapter;
    boolean isLoaded;
    private boolean goodsExplaining;
    public String liveId;

    private void initViews() {
        badgeImage = rootView.findViewById(R.id.shop_logo);
        shopNameText = rootView.findViewById(R.id.shop_name);
        viewCountText = rootView.findViewById(R.id.live_pv);
        followHintText = rootView.findViewById(R.id.shop_follow);
        liveMoreButton = rootView.findViewById(R.id.live_more_btn);
        contentView = rootView.findViewById(R.id.img_close);
        bottomBarView = rootView.findViewById(R.id.goods_layout);
        goodsLayoutVod = rootView.findViewById(R.id.goods_layout_vod);
        goodsNumVod = rootView.findViewById(R.id.goods_num_vod);
        bottomHintText = rootView.findViewById(R.id.tv_comment);
        rootContainer = rootView.findViewById(R.id.layout_interaction);
        commentList = rootView.findViewById(R.id.recycler_view_interaction);
        followNoticeView = rootView.findViewById(R.id.share_follow_notice);
        statusText = rootView.findViewById(R.id.unread_comments);
        // The adapter is created later, in setupCommentList, so onUnreadCommentsClick checks it
        // for null.
        statusText.setOnClickListener(view -> onUnreadCommentsClick(view));
        followGuideView = rootView.findViewById(R.id.img_share);
        maskView = rootView.findViewById(R.id.img_share_vod);
        loadingLayout = rootView.findViewById(R.id.loading);
        countText = rootView.findViewById(R.id.goods_num);
        cleanScreenButton = rootView.findViewById(R.id.clean_screen_btn);
        tweetView = rootView.findViewById(R.id.live_tweet_view);

        bottomContainer = rootView.findViewById(R.id.live_in_room_ll);
        titleText = rootView.findViewById(R.id.live_in_room_text);
        coverImage = rootView.findViewById(R.id.live_in_room_purple_v_icon);

        buyingMsgLayout = rootView.findViewById(R.id.buying_msg_layout);
        giftEffectView = rootView.findViewById(R.id.dynamic_effect_player);
        // The effect view gets a callback rather than a fixed state. It is also told
        // setPageState(...) again after every change of goodsExplaining or surface visibility in
        // this class.
        giftEffectView.bindLayout(buyingMsgLayout, VExecutorManager.INSTANCE.io(), () -> resolveEffectPageState());

        subtitleView = rootView.findViewById(R.id.live_subtitle_view);

        panelView = rootView.findViewById(R.id.shop_layout);
        adGif1 = rootView.findViewById(R.id.ad_gif1);
        adGif2 = rootView.findViewById(R.id.ad_gif2);

        bottomFrameLayout = rootView.findViewById(R.id.live_purple_gift);
        inputLayout = rootView.findViewById(R.id.live__msg_top_rl);

        liveMsgTopAvatar = inputLayout.findViewById(R.id.live_msg_top_av);
        liveMsgTopName = inputLayout.findViewById(R.id.live_msg_top_name);
        countdownText = inputLayout.findViewById(R.id.live_msg_top_content);
        backToLiveLayout = rootView.findViewById(R.id.back_to_live_ll);
        goodsExplainLayout = rootView.findViewById(R.id.switch_full_replay_ll);
        vodPlayerView = rootView.findViewById(R.id.video_view_tx_vod);
        backToLiveIcon = rootView.findViewById(R.id.back_to_live_iv);
        backToLiveIcon.load("https://static.example/img/back_to_live_24_24.gif");
        chatLayout = rootView.findViewById(R.id.comment_ll);
        bottomContainer2 = rootView.findViewById(R.id.bottom_layout);
        interactionLayout = rootView.findViewById(R.id.layout_interaction_ll);
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {

            @Override
            public void onBackStackChanged() {
                // Any entry on the child back stack counts as a goods explanation, because
                // showGoodExplain is the only code here that pushes one ("good_explain"). Adding a
                // second child back-stack entry elsewhere would also stop the live player.
                if (LiveFragment.this.getChildFragmentManager().getBackStackEntryCount() >= 1) {
                    LiveFragment.this.rootView.findViewById(R.id.live_good_explain_container).setVisibility(View.VISIBLE);
                    // The flag is updated before the effect page state is recomputed below, and it
                    // stays in step with the container's visibility.
                    LiveFragment.this.goodsExplaining = true;
                    if (LiveFragment.this.giftEffectView != null) {
                        LiveFragment.this.giftEffectView.setPageState(LiveFragment.this.resolveEffectPageState());
                    }
                    LiveFragment.this.portraitSurfaceView.setVisibility(View.GONE);
                    // The live stream is stopped while the explain fragment covers it and resumed
                    // when the stack empties. This is so the two videos never play at once.
                    LivePlayerManager.getInstance().stop();
                    if (LiveFragment.this.subtitleController != null) {
                        LiveFragment.this.subtitleController.onViewingStateChanged(SubtitleViewingState.CLEARED);
                        LiveFragment.this.renderSubtitle();
                    }
                } else {
                    LiveFragment.this.rootView.findViewById(R.id.live_good_explain_container).setVisibility(View.GONE);
                    LiveFragment.this.goodsExplaining = false;
                    if (LiveFragment.this.giftEffectView != null) {
                        LiveFragment.this.giftEffectView.setPageState(LiveFragment.this.resolveEffectPageState());
                    }
                    LiveFragment.this.portraitSurfaceView.setVisibility(View.VISIBLE);
                    LivePlayerManager.getInstance().resume();
                    if (LiveFragment.this.subtitleController != null) {
                        LiveFragment.this.subtitleController.updateViewingState(SubtitleViewingState.CLEARED);
                    }
                }
                LiveFragment fragment = LiveFragment.this;
                // Lottery access is re-evaluated after every back-stack change, whether an entry
                // was pushed or popped.
                fragment.evaluateLotteryAccess(fragment.isFragmentActive());
            }
        });
        goodsExplainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveTracker.trackItemDetailSwitchClick();
                LiveFragment.this.showGoodExplain(null);
            }
        });
        backToLiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving the explanation here only clears the flag and publishes false. The child
                // back stack is not popped by this handler.
                LiveFragment.this.goodsExplaining = false;
                if (LiveFragment.this.giftEffectView != null) {
                    LiveFragment.this.giftEffectView.setPageState(LiveFragment.this.resolveEffectPageState());
                }
                LiveTracker.trackBackToLiveClick(0);
                LiveRoomState.getInstance().getCloseData().setValue(LiveFragment.this.goodsExplaining);
            }
        });

        actionLayout = rootView.findViewById(R.id.live_draw_center_ll);
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                // Nothing happens when index data is missing or has no award URL.
                if (LiveRoomState.getInstance().getIndexData().getValue() != null
                    && !TextUtils.isEmpty(LiveRoomState.getInstance().getIndexData().getValue().getAwardUrl())) {
                    LiveTracker.trackLotteryClick(LiveRoomState.getInstance(), "redemCenter");
                    LiveNavigator.openWebPost(AppUtil.getAppContext(),
                            LiveRoomState.getInstance().getIndexData().getValue().getAwardUrl(),
                            null,
                            null);
                }
            }
        });
        drawInLayout = rootView.findViewById(R.id.draw_in);

        drawInText = rootView.findViewById(R.id.draw_in_text);
        drawInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                LiveFragment.this.openLottery();
                LiveTracker.trackLotteryClick(LiveRoomState.getInstance(), "toLottery");
            }
        });

        redPacketLayout = rootView.findViewById(R.id.red_packet_rl);
        rankText2 = rootView.findViewById(R.id.red_packet_text);
        redPacketStatus = rootView.findViewById(R.id.red_packet_time);
        redPacketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                WDRedPacketNewMsg data = LiveRoomState.getInstance().getRedPacket();
                // Without a current red packet, no dialog opens and no click is tracked.
                if (data != null) {
                    LiveDialogController.getInstance().showTimedDialog(getFragmentManager(),
                            data.getHongbaoId(),
                            data.getStartTime(), data.getEndTime());
                    LiveTracker.trackRedBagClick(LiveRoomState.getInstance(), "toRadBag", -1, -1, -1);
                }
            }
        });
        rankLayout = rootView.findViewById(R.id.live_activity_sort);
        rankText = rootView.findViewById(R.id.live_activity_sort_title);
        rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                LiveDialogController.getInstance().showDialogInContext(getFragmentManager(), getActivity());
                LiveTracker.trackRankEntryClick(LiveRoomState.getInstance(), LiveRoomState.getInstance().getSourceFrom());
            }
        });

        noticeView = rootView.findViewById(R.id.notice_ll);
        noticeText = rootView.findViewById(R.id.notice_text);
        footerLayout = rootView.findViewById(R.id.notice_close);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                try {
                    LiveFragment.this.noticeView.setVisibility(View.GONE);
                    // The spacer is looked up again and may be absent from the inflated layout, so
                    // it is null-checked. Any failure while hiding the notice is logged rather
                    // than thrown.
                    if (LiveFragment.this.rootView.findViewById(R.id.video_notice_view_space) != null) {
                        LiveFragment.this.rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                    }
                    LiveFragment.this.noticeText.setText("");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        boostEntranceLayout = rootView.findViewById(R.id.live_help_sort);
        boostEntranceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                LiveTracker.trackLiveClick(LiveRoomState.getInstance(), "boost_entrance");
                LiveTracker.trackLiveExposure(LiveRoomState.getInstance(), null, "boost_list");
                LiveDialogController.getInstance().showCallbackDialog(getActivity().getSupportFragmentManager(), new LiveDialogController.BoostRushListener() {
                    @Override
                    public synchronized void onBoostRush() {
                        LiveFragment.this.showShareDialog();
                    }
                });
            }
        });

        followedBadgeView = rootView.findViewById(R.id.img_share_money);
        closeIcon = rootView.findViewById(R.id.make_money);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                LiveFragment.this.loadFansInfo(true);
            }
        });
        couponLayout = rootView.findViewById(R.id.live_coupon);
        addMockButton();

        goodsOnScreenLayout = rootView.findViewById(R.id.goods_onscreen);
        goodsOnScreenLayout.setGoodsClickListener(getActivity(), new GoodsOnScreenLayout.GoodsClickListener()
        {
            @Override
            public void onGoodsClick(LiveGoodsBean liveGoodsDO) {
                // A null item is ignored before any tracking is sent.
                if (liveGoodsDO == null) {
                    return;
                }

                // The map is sized for the three entries put into it.
                NullMap<String, Object> map = new NullMap<String, Object>(3);
                map.put("itemId", liveGoodsDO.getItemId());
                map.put("liveId", chatPresenter.getLiveId());
                WDUT.trackClickEvent("itemList", map);

                // Only type 4 with a non-empty H5 URL opens the web page. A type 4 item without a
                // URL falls through to the product-page or SKU path.
                if (liveGoodsDO.getItemType() != null
                        && liveGoodsDO.getItemType().intValue() == 4
                        && !TextUtils.isEmpty(liveGoodsDO.getH5ItemUrl())) {
                    LiveNavigator.openWebPost(AppUtil.getAppContext(),
                            liveGoodsDO.getH5ItemUrl(),
                            null,
                            null);
                } else {
                    // Items that don't jump to the detail page open the SKU dialog in place. Two
                    // click events are tracked first.
                    if (liveGoodsDO.isJumpDetail()) {
                        LiveNavigator.openProduct(getActivity(), liveGoodsDO.getItemId(), "", chatPresenter.getLiveId());
                    } else {
                        NullMap<String, Object> map2 = new NullMap<String, Object>(1);
                        map2.put("itemId", liveGoodsDO.getItemId());
                        WDUT.trackClickEvent("itemcard_sku", map2);

                        NullMap<String, Object> map3 = new NullMap<String, Object>(3);
                        map3.put("actionName", "go_cart");
                        map3.put("itemId", liveGoodsDO.getItemId());
                        map3.put("liveId", chatPresenter.getLiveId());
                        WDUT.trackClickEvent("addCart", map3);

                        WdTransaction.getInstance().showSkuDialog(liveGoodsDO.getItemId(),
                                "0",
                                true,
                                new SkuEvent(),
                                true,
                                false,
                                "",
                                String.format(getString(R.string.wdb_live_buy_wfr),
                                        chatPresenter.getLiveId()));
                    }
                }
            }

            @Override
            public void onMoreClick() {
                LiveDialogController.getInstance().showGoodsListDialog(getActivity().getSupportFragmentManager(), new GoodsAdapter.GoodsSelectListener()
                {
                    @Override
                    public void onGoodsSelected(LiveGoodsBean goodsInfo) {
                        showGoodExplain(goodsInfo);
                    }
                });
            }
        });

        tweetView.setTweetCallBack(new TweetView.TweetCallback()
        {
            @Override
            public void onTweet() {
                NullMap<String, Object> map = new NullMap<String, Object>(1);
                map.put("shopId", LiveRoomState.getInstance().getPageUrl());
                WDUT.trackClickEvent("giveThumbs-up", map);
                chatPresenter.increaseLikeTimes();
                LiveTracker.trackStatusClick(LiveRoomState.getInstance(), "like");
                // The hide task is removed and reposted on each like, so it runs only 30 000 ms
                // after the last like in a burst, not after the first.
                loadingLayout.removeCallbacks(hideNoticeTask);
                loadingLayout.postDelayed(hideNoticeTask, 30 * 1000);
            }

            @Override
            public void onAnimationEnd2() {
                // bottomPanel is assigned below in this method. The callback only fires when an
                // animation ends, which is after initViews has returned.
                bottomPanel.start();
            }
        });
        bottomPanel = TweetFloatAnimator.create(getActivity())
                .setAnchorView(tweetView)
                .setSize(AppUtil.DensityUtil.dip2px(getActivity(), 25),
                        AppUtil.DensityUtil.dip2px(getActivity(), 25));
        setupCommentList();
        playerView = rootView.findViewById(R.id.video_view_tx);
        bannerView = rootView.findViewById(R.id.live_h_full_view);
        horizontalNoFullView = rootView.findViewById(R.id.live_h_no_full_view);
        cardView = rootView.findViewById(R.id.horizontal_back);
        portraitSurfaceView = rootView.findViewById(R.id.portrait_screen_surface);
        horizontalSurfaceView = rootView.findViewById(R.id.horizontal_screen_surface);
        // goodsDialogShowing can be set before the views exist, so it is applied here, once every
        // view above has been looked up.
        if (goodsDialogShowing) {
            hideOptionalViews();
        }
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // getActivity() returns null once the fragment is detached. The resulting
                    // exception is caught and logged, so the click is then a no-op.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        horizontalNoFullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onUnreadCommentsClick(View view) {
        CommentAdapter commentAdapter = this.commentAdapter;
        if (commentAdapter != null) {
            commentAdapter.autoScrollToBottom();
        }
    }

    /**
     * Opens the explanation for one item. In active status it pushes a child fragment, and the
     * back-stack listener then repeats the stop, flag and subtitle steps. Otherwise it plays the
     * item's explain URL in the VOD player. With a null bean, the active branch opens the fragment
     * with an empty item id.
     */
    private void showGoodExplain(LiveGoodsBean liveGoodsBean) {
        // The live player is stopped before either branch starts other playback.
        LivePlayerManager.getInstance().stop();
        goodsExplaining = true;
        if (giftEffectView != null) {
            giftEffectView.setPageState(resolveEffectPageState());
        }
        if (subtitleController != null) {
            subtitleController.onViewingStateChanged(SubtitleViewingState.CLEARED);
            renderSubtitle();
        }
        String goodsExplainId = liveGoodsBean != null ? liveGoodsBean.getItemId() : "";
        if (LiveRoomState.getInstance().isActiveStatus()) {
            LiveReplayGoodExplainFragment localLiveInteractFragment = LiveReplayGoodExplainFragment.newInstance(goodsExplainId);
            getChildFragmentManager()
                    .beginTransaction().replace(R.id.live_good_explain_container, localLiveInteractFragment)
                    .addToBackStack("good_explain")
                    .commitAllowingStateLoss();
        } else {
            VodPlayerManager.getInstance().bindPlayerView(true, vodPlayerView);
            // Publishes true on close data; the back-to-live button later publishes false on the
            // same data.
            LiveRoomState.getInstance().getCloseData().setValue(goodsExplaining);
            VodPlayerManager.getInstance().playUrl(liveGoodsBean.getItemExplainUrl(), true);
        }
    }

    public void showLandscapeView() {
        portraitSurfaceView.setVisibility(View.GONE);
        horizontalSurfaceView.setVisibility(View.VISIBLE);
        if (giftEffectView != null) {
            giftEffectView.setPageState(resolveEffectPageState());
        }
        LivePlayerManager.getInstance().refresh();
        evaluateLotteryAccess(isFragmentActive());
        if (subtitleController != null) {
            // In landscape, subtitles are suppressed and redrawn right away. showPortraitView
            // lifts the same state through updateViewingState and then checks for a stall.
            subtitleController.onViewingStateChanged(SubtitleViewingState.SUPPRESSED);
            renderSubtitle();
        }
        // This replaces any earlier click listener on the video layout, so calling this method
        // again never stacks toggles. The listener stays installed after showPortraitView, but
        // then neither branch matches: the horizontal surface is GONE and the portrait surface is
        // VISIBLE, so a click does nothing.
        rootView.findViewById(R.id.video_view_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (horizontalSurfaceView.getVisibility() == View.VISIBLE) {
                    horizontalSurfaceView.setVisibility(View.GONE);
                    if (giftEffectView != null) {
                        giftEffectView.setPageState(resolveEffectPageState());
                    }
                    // The values passed here equal View.GONE (8) and View.VISIBLE (0), so the
                    // player is told the same visibility that was just given to the horizontal
                    // surface.
                    LivePlayerManager.getInstance().setPlayerState(8);
                } else if (portraitSurfaceView.getVisibility() == View.GONE) {
                    horizontalSurfaceView.setVisibility(View.VISIBLE);
                    if (giftEffectView != null) {
                        giftEffectView.setPageState(resolveEffectPageState());
                    }
                    LivePlayerManager.getInstance().setPlayerState(0);
                }
            }
        });
    }

    /**
     * Swaps back to the portrait surface and switches the player line. It re-evaluates lottery
     * access just as showLandscapeView does.
     */
    public void showPortraitView() {
        portraitSurfaceView.setVisibility(View.VISIBLE);
        horizontalSurfaceView.setVisibility(View.GONE);
        if (giftEffectView != null) {
            giftEffectView.setPageState(resolveEffectPageState());
        }
        LivePlayerManager.getInstance().switchLine();
        evaluateLotteryAccess(isFragmentActive());
        if (subtitleController != null) {
            subtitleController.updateViewingState(SubtitleViewingState.SUPPRESSED);
            subtitleController.checkStall();
            renderSubtitle();
        }

    }

    private void handleFollowResult() {
        chatPresenter.checkShopCollected(new ApiCallback<Boolean>()
        {
            @Override
            public void onSuccess(Boolean result, int statusCode, ThorStatus thorStatus) {
                // Only an explicit TRUE counts as followed; false, null and errors leave the state
                // unchanged.
                if (!Boolean.TRUE.equals(result)) {
                    return;
                }
                LiveRoomState.getInstance().getJoinData().setValue(true);
                // The followed state is shown only while the guide dialog is still added and the
                // room is not in active status.
                if (focusGuideDialog != null
                        && focusGuideDialog.isAdded()
                        && !LiveRoomState.getInstance().isActiveStatus()) {
                    focusGuideDialog.showFollowed();
                }
            }

            @Override
            public void onError(int statusCode, ThorException throwable) {
            }
        });
    }

    /**
     * At most one focus guide exists at a time. It is not shown while loading is true or while
     * another dialog is up.
     */
    private void showFocusGuide(String shopLogo, String shopName) {
        Boolean value = LiveRoomState.getInstance().getLoadingData().getValue();
        if (Boolean.TRUE.equals(value)) {
            return;
        }
        if (focusGuideDialog != null) {
            return;
        }
        if (isDialogShowing()) {
            return;
        }
        focusGuideDialog = LiveFocusGuideDialog.newInstance(shopLogo, shopName);
        focusGuideDialog.setListener(new LiveFocusGuideDialog.FocusGuideListener()
        {
            @Override
            public void onFollow() {
                handleFollowResult();
            }

            @Override
            public void onDismissed() {
                // Clearing the field on dismiss is what allows the guide to be shown again later.
                focusGuideDialog = null;
            }
        });
        LiveDialogController.getInstance().showFocusGuideDialog(getActivity().getSupportFragmentManager(),
                focusGuideDialog);
    }

    /**
     * Whether a dialog other than the focus guide is currently shown.
     */
    private boolean isDialogShowing() {
        // With no activity, nothing counts as showing. Only the activity's top-level fragment
        // manager is scanned, so dialogs held by child managers are not seen.
        if (getActivity() == null) {
            return false;
        }
        List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof DialogFragment
                    && fragment.isAdded()
                    && !(fragment instanceof LiveFocusGuideDialog)) {
                return true;
            }
        }
        return false;
    }

}
