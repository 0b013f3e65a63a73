package com.jalnelix.android.wdb.melrelor.activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.Observer;
import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.common.util.NetWorkChangeUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveHisCommentListDO;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveInfoBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveLikeBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveReplay;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveUpdateState;
import com.jalnelix.android.wdb.melrelor.floatwindow.LiveFloatUtil;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryController;
import com.jalnelix.android.wdb.melrelor.purple.GiftSnapshot;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVRateGate;
import com.jalnelix.android.wdb.melrelor.widget.GoodsOnScreenLayout;
import com.jalnelix.android.wdb.melrelor.widget.LiveBuyingMsgLayout;
import com.jalnelix.android.wdb.melrelor.widget.MarqueTextView;
import com.jalnelix.android.wdb.melrelor.widget.TweetFloatAnimator;
import com.jalnelix.android.wdb.melrelor.widget.TweetView;
import com.jalnelix.android.wdb.melrelor.widget.TxVDPlayerView;
import com.jalnelix.android.wdb.melrelor.widget.dialog.PurpleVGiftPanelDialog;
import com.jalnelix.android.wdb.melrelor.widget.effect.LiveGiftEffectView;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.processor.PostProcessor;
import com.qualator.wdimage.imagelib.view.WdImageView;
import java.util.List;
import melrelor.api4.ApiCallback;
import melrelor.admin.LiveTracker;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveMsgManager;
import melrelor.admin.WdUtils;
import melrelor.admin.LivePlayerManager;
import melrelor.admin.VodPlayerManager;
import melrelor.admin.TimeUtils;
import melrelor.dedup.LiveRoomViewModel;

public class LiveFragment extends UTFragment implements View.OnClickListener {

    private static int hideDelayMs = 4000;

    private LiveRoomViewModel chatPresenter;

    private TxVDPlayerView playerView;          //播放器
    private View noticeView;    //滚动公告
    private MarqueTextView noticeText;          //滚动公告文字
    private LinearLayout boostEntranceLayout;    //助力入口
    private LinearLayout bottomContainer;

    private TweetFloatAnimator bottomPanel;
    private ApiCallback<LiveHisCommentListDO> commentHistory;  // 历史评论

    private TextView statusText;
    private WDLoadingLayout loadingLayout;

    private RelativeLayout redPacketLayout;

    private LiveGiftEffectView giftEffectView;

    private RelativeLayout inputLayout;
    private LinearLayout actionLayout;
    private TextView followHintText;

    private TextView titleText;
    public String liveId;
    private TextView viewCountText;
    private TweetView tweetView;

    private LinearLayout backToLiveLayout;
    private WdImageView adGif1, adGif2;


    private TextView bottomHintText;

    private LinearLayout chatLayout;

    private View goodsLayoutVod;
    private TextView goodsNumVod;

    private ImageView closeIcon;
    private int platformType;

    private LinearLayout rankLayout;
    private TextView rankText;
    private TextView cleanScreenButton; //清屏按钮

    private RelativeLayout bottomContainer2;

    private LinearLayout interactionLayout;

    private NetWorkChangeUtil.NetWorkChangeObserver networkObserver;

    private View followedBadgeView;

    private LinearLayout topLayout;

    private Runnable deferredTask;
    private Runnable hideNoticeTask;

    private WdImageView coverImage;

    boolean isLoaded;

    private ViewGroup rootContainer;

    private FrameLayout couponLayout;

    private boolean isFollowChecked;

    private Runnable enterRoomHideTask;

    private LiveBuyingMsgLayout buyingMsgLayout;

    private View liveMoreButton;

    private final PurpleVRateGate cooldownTimer;

    private boolean initSuccess;

    private long durationMillis;
    private GoodsOnScreenLayout goodsOnScreenLayout;

    private View rootView;

    private PostProcessor loginPostProcessor;

    private View followGuideView;

    private View bottomBarView;

    private View headerView;

    private boolean isResumed;

    private LotteryController lotteryManager;

    private boolean goodsDialogShowing;
    private boolean goodsExplaining;
    private WdImageView badgeImage;
    private TextView shopNameText;

    private PurpleVGiftPanelDialog giftPanelDialog;
    private GiftSnapshot giftSession;

    private FrameLayout bottomFrameContainer;

    private TextView countText;

    /**
     * Wires LiveRoomState data to this fragment's view lifecycle. Call it only after the view
     * exists and all view fields are assigned, since getViewLifecycleOwner() throws before then
     * and the observers use the fields without null checks.
     */
    private void initObservers() {

        LiveRoomState.getInstance().getLiveIndexData().observe(this.getViewLifecycleOwner(), new Observer<LiveIndexBean>() {
            @Override
            public void onChanged(LiveIndexBean liveIndexBean) {
                onLiveIndexChanged(liveIndexBean);
            }

            // synchronized locks only this anonymous observer. It does not serialize against the
            // other observers or the tasks below.
            synchronized public void onLiveIndexChanged(LiveIndexBean liveIndexBean){

                // Gift effects are paused as soon as an index reports the live ended, whether or
                // not a replay follows.
                if (giftEffectView != null && liveIndexBean != null && liveIndexBean.getLiveInfo() != null && liveIndexBean.getLiveInfo().isLiveEnd()) {
                    giftEffectView.pause();
                }
                // bindLiveIndex runs before the ended-without-replay exit and before the
                // goods-dialog exit, so the basic binding happens for every update, including
                // null.
                bindLiveIndex(liveIndexBean);

                // An ended live with no replay is terminal. The float window is marked ended,
                // livingData goes false and nothing below runs.
                if (liveIndexBean != null
                        && liveIndexBean.getLiveInfo() != null
                        && liveIndexBean.getLiveInfo().isLiveEnd()
                        && liveIndexBean.getReplay() == null) {
                    LiveFloatUtil.getInstance().setEnd(true);
                    onLiveFinished("本场直播已结束");
                    LiveRoomState.getInstance().getLivingData().setValue(false);
                    return;
                }
                // While the goods dialog is showing, only optional views are hidden. Counts, shop
                // info and playback are not refreshed for this update.
                if (goodsDialogShowing) {
                    hideOptionalViews();
                    return;
                }

                // Everything below needs a logged-in user. After login, loginPostProcessor rebinds
                // the current index value.
                if (liveIndexBean != null && WdLogin.getInstance().isLogin()) {

                    countText.setText(String.valueOf(liveIndexBean.getItemTotalAmount()));

                    goodsNumVod.setText(String.valueOf(liveIndexBean.getItemTotalAmount()));

                    if (liveIndexBean.getLiveInfo() != null && liveIndexBean.getLiveInfo().isLiveEnd()) {
                        if (liveIndexBean.getReplay() != null) {
                            LiveRoomState.getInstance().setReplayStatus(liveIndexBean.getReplay().getReplayStatus());
                            if (TextUtils.isEmpty(liveIndexBean.getReplay().getCutUrl()) && TextUtils.isEmpty(liveIndexBean.getReplay().getReplayUrl())) {
                                LiveRoomState.getInstance().setReplayUrlEmpty(true);
                            }
                        }
                    }

                    // Shop header and follow state refresh only on UPDATE_ALL. Partial updates
                    // change only the item counts and the calls at the end.
                    if (liveIndexBean.getShopInfo() != null && liveIndexBean.getLiveUpdateState() == LiveUpdateState.UPDATE_ALL) {

                        //设置店铺logo
                        badgeImage.load(liveIndexBean.getShopInfo().getShopLogo());
                        //设置店铺名称
                        shopNameText.setText(liveIndexBean.getShopInfo().getShopName());
                        LiveRoomState.getInstance().setShopId(liveIndexBean.getShopInfo().getShopId());
                        LiveRoomState.getInstance().setShopName(liveIndexBean.getShopInfo().getShopName());
                        if (liveIndexBean.getShopInfo().isFollowed()) {
                            LiveRoomState.getInstance().getFollowedData().setValue(true);
                        } else {
                            LiveRoomState.getInstance().getFollowedData().setValue(false);
                            if (!LiveRoomState.getInstance().isHistoryShowing()) {
                                // The idle timer is reset only for an unfollowed shop while
                                // history is not showing. Its flag is true only when autoPush is
                                // 1.
                                resetIdleTimer(liveIndexBean.getLiveInfo().getAutoPush() == 1);
                            }
                        }
                    }

                    if (liveIndexBean.getLiveInfo() != null && liveIndexBean.getLiveUpdateState() == LiveUpdateState.UPDATE_ALL) {
                        if (liveIndexBean.getLiveRank() != null && !TextUtils.isEmpty(liveIndexBean.getLiveRank().getRankNameAndRank())) {
                            rankText.setText(liveIndexBean.getLiveRank().getRankNameAndRank());
                            rankLayout.setVisibility(View.VISIBLE);
                            LiveRoomState.getInstance().setRankType(liveIndexBean.getLiveRank().getRankType());
                            LiveRoomState.getInstance().setRankShown(true);
                        } else {
                            rankLayout.setVisibility(View.GONE);
                            LiveRoomState.getInstance().setRankShown(false);
                        }

                        if (liveIndexBean.getLiveRank() != null && !TextUtils.isEmpty(liveIndexBean.getLiveRank().getRankName())) {
                            LiveRoomState.getInstance().setRankName(liveIndexBean.getLiveRank().getRankName());
                        }
                        // The assist and rank flags saved in LiveRoomState are what the
                        // clear-screen and goods-explain restores read later. They must stay in
                        // step with these views.
                        boostEntranceLayout.setVisibility(liveIndexBean.getLiveInfo().getAssist() == 1 ? View.VISIBLE : View.GONE);
                        LiveRoomState.getInstance().setAssistShown(liveIndexBean.getLiveInfo().getAssist() == 1);

                        platformType = liveIndexBean.getLiveInfo().getPlatform();
                        LiveRoomState.getInstance().setPlatform(liveIndexBean.getLiveInfo().getPlatform());

                        //官方直播滑动设置
                        if (liveIndexBean.getLiveInfo().getOfficialRec() == 1) {
                            ((WDBLivePullActivity) getActivity()).setbForbidSlideFlag(false);
                            ((WDBLivePullActivity) getActivity()).doFragmentAction(liveId);
                        } else {
                            ((WDBLivePullActivity) getActivity()).setbForbidSlideFlag(true);
                        }

                        LiveTracker.trackCouponEntryExposure(LiveRoomState.getInstance());
                        //助力曝光
                        LiveTracker.trackLiveExposure(LiveRoomState.getInstance(), boostEntranceLayout, "boost_entrance");

                        // A null value point or pre-post is stored as "", so readers of
                        // LiveRoomState never get null from these.
                        LiveRoomState.getInstance().setValuePoint(liveIndexBean.getLiveInfo().getValuePoint() == null ? "" : liveIndexBean.getLiveInfo().getValuePoint());
                        LiveRoomState.getInstance().setPrePost(liveIndexBean.getLiveInfo().getPrePost() == null ? "" : liveIndexBean.getLiveInfo().getPrePost());

                        if (liveIndexBean.getLiveInfo().isLiving()) {
                            LiveFloatUtil.getInstance().setEnd(false);

                            // If the path list already has entries, playLive starts 500 ms later.
                            // Otherwise it starts at once. Both paths use the same liveIndexBean.
                            List<String> mTxtPaths = LiveRoomState.getInstance().getPathListData().getValue();
                            if (mTxtPaths != null && mTxtPaths.size() != 0) {
                                WdUtils.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        playLive(liveIndexBean);
                                    }
                                }, 500L);

                            } else {
                                playLive(liveIndexBean);

                            }

                            // The notice is shown only when noticeStatus is 1 and the text is
                            // non-empty. The spacer view may be absent from the layout, hence the
                            // null checks.
                            if (liveIndexBean.getLiveInfo().getNoticeStatus() == 1) {
                                if (!TextUtils.isEmpty(liveIndexBean.getLiveInfo().getNotice())) {
                                    noticeView.setVisibility(View.VISIBLE);
                                    if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                                        rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.VISIBLE);
                                    }
                                    noticeText.setText(liveIndexBean.getLiveInfo().getNotice());
                                } else {
                                    noticeView.setVisibility(View.GONE);
                                    if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                                        rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                noticeView.setVisibility(View.GONE);
                                if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                                    rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                                }
                                rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                            }
                        } else if (liveIndexBean.getLiveInfo().isLiveUnStart()) {
                            LiveFloatUtil.getInstance().setEnd(true);
                            //没有开始的时候显示播放器
                            LivePlayerManager.getInstance().showPlayer(getActivity(), true, playerView);
                            LivePlayerManager.getInstance().sendTextWithFlag(liveIndexBean.getLiveInfo().getLiveStatusText(), false);

                            noticeView.setVisibility(View.GONE);
                            if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                                rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                            }
                        } else if (liveIndexBean.getLiveInfo().isLiveEnd()) {
                            LiveFloatUtil.getInstance().setEnd(true);
                            // With replay enabled, this does not play anything directly. It pushes
                            // the stored replay status into playStatusData, and onStatusCode then
                            // chooses the finished screen, the "generating" text or playback.
                            if (LiveRoomState.getInstance().isReplayEnabled()) {

                                List<String> mTxtPaths = LiveRoomState.getInstance().getPathListData().getValue();
                                if (mTxtPaths != null && mTxtPaths.size() != 0) {
                                    WdUtils.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LiveRoomState.getInstance().getPlayStatusData().setValue(LiveRoomState.getInstance().getReplayStatus());

                                        }
                                    }, 500L);

                                } else {
                                    LiveRoomState.getInstance().getPlayStatusData().setValue(LiveRoomState.getInstance().getReplayStatus());

                                }
                            } else {
                                LivePlayerManager.getInstance().sendTextWithFlag(liveIndexBean.getLiveInfo().getLiveStatusText(), false);

                                noticeView.setVisibility(View.GONE);
                                if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                                    rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                                }
                            }
                        }

                        // This is set after the status branches. The livingData observer then
                        // shows or hides rootContainer and bottomHintText.
                        LiveRoomState.getInstance().getLivingData().setValue(liveIndexBean.getLiveInfo().isLiving());

                        // History comments load from offset 0 only when history is not showing, a
                        // callback exists and this fragment's liveId is the current live.
                        if (!LiveRoomState.getInstance().isHistoryShowing() && commentHistory != null && TextUtils.equals(liveId, LiveRoomState.getInstance().getCurrentLiveId())) {
                            chatPresenter.loadHistoryComments(0L, commentHistory);
                        }
                        chatPresenter.reportRecommend();
                        if (!LiveRoomState.getInstance().isHistoryShowing()) {
                            loadGoodsList();
                            applyFansState(liveIndexBean.getLiveInfo().getSpread() == 1);

                        }

                        chatPresenter.refreshCouponCount();

                    }

                    //分享曝光
                    LiveTracker.trackLiveShare(LiveFragment.this, LiveRoomState.getInstance());

                    // These run on every logged-in update, partial ones included.
                    loadAdBanners();
                    refreshAwardStatus();
                    subscribeRedPacket();
                    loadAdCoupon();
                    loadPinnedMessage();
                }

            }

        });

        //网络监听
        if (networkObserver == null) {
            networkObserver = new NetWorkChangeUtil.NetWorkChangeObserver() {
                //当前是否断网了
                private boolean isNetLost;

                @Override
                public void observe(NetWorkChangeUtil.NetStatus status) {
                    // isNetLost makes the player resume and the room rejoin only on a change from
                    // no network to network, not on every status change.
                    if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
                        isNetLost = true;
                    } else {
                        //有网了
                        if (isNetLost) {
                            LivePlayerManager.getInstance().resume();
                            LiveMsgManager.getInstance().rejoinLiveRoom();
                            isNetLost = false;
                        }
                    }

                }
            };
        }
        NetWorkChangeUtil.getInstance().addObserver(networkObserver, getActivity());

        //监听登录成功
        loginPostProcessor = new PostProcessor() {
            @Override
            synchronized public void postSuccessProcess(LoginResponse response) {
                // After login, this rebinds from the current index value and resumes the player.
                // The lottery entry state is reapplied only when a lottery controller exists.
                bindLiveIndex(LiveRoomState.getInstance().getLiveIndexData().getValue());
                LivePlayerManager.getInstance().resume();
                checkWatchPermission();
                if (lotteryManager != null) {
                    applyEntryState(lotteryManager.requestRefresh());
                }
            }
        };
        // A new processor is built and registered on every call to this method.
        WdLogin.getInstance().registerPostProcessor(loginPostProcessor);

        LiveRoomState.getInstance().getClearScreenData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                applyClearState(aBoolean);
            }

            // Clearing the screen hides the overlay views. Restoring rebuilds each view from
            // LiveRoomState flags and current content, not from its earlier visibility.
            public void applyClearState(Boolean aBoolean) {
                goodsOnScreenLayout.setClearState(aBoolean);
                // Clear screen, living state and goods explain all re-check lottery access and the
                // gift effect page state. Keep these calls in each observer.
                evaluateLotteryAccess(isFragmentActive());
                if (giftEffectView != null) {
                    giftEffectView.setPageState(resolveEffectPageState());
                }
                if (aBoolean) {
                    rootContainer.setVisibility(View.INVISIBLE);
                    bottomHintText.setVisibility(View.INVISIBLE);
                    followGuideView.setVisibility(View.GONE);
                    followedBadgeView.setVisibility(View.GONE);
                    closeIcon.setVisibility(View.GONE);
                    liveMoreButton.setVisibility(View.GONE);
                    tweetView.setVisibility(View.INVISIBLE);
                    tweetView.cancelAnimation();
                    bottomPanel.cancel();
                    cleanScreenButton.setVisibility(View.VISIBLE);
                    clearShareFollowNotices();
                    cancelEnterRoomBubble();
                    noticeView.setVisibility(View.INVISIBLE);
                    if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                        rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.INVISIBLE);
                    }
                    goodsOnScreenLayout.setVisibility(View.GONE);
                    boostEntranceLayout.setVisibility(View.GONE);
                    rankLayout.setVisibility(View.GONE);
                    couponLayout.setVisibility(View.GONE);
                    if (bottomFrameContainer != null) {
                        bottomFrameContainer.setVisibility(View.GONE);
                    }
                    adGif1.setVisibility(View.GONE);
                    adGif2.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.GONE);
                    redPacketLayout.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.GONE);
                } else {
                    actionLayout.setVisibility(View.VISIBLE);
                    rootContainer.setVisibility(View.VISIBLE);
                    bottomHintText.setVisibility(View.VISIBLE);
                    followGuideView.setVisibility(View.VISIBLE);
                    liveMoreButton.setVisibility(View.VISIBLE);
                    tweetView.setVisibility(View.VISIBLE);
                    cleanScreenButton.setVisibility(View.GONE);
                    updateGiftEntryVisibility();
                    updateLotteryEntryVisibility();

                    // Ads come back only if their shown flags are set in LiveRoomState.
                    adGif1.setVisibility(LiveRoomState.getInstance().isFirstAdShown() ? View.VISIBLE : View.GONE);
                    adGif2.setVisibility(LiveRoomState.getInstance().isSecondAdShown() ? View.VISIBLE : View.GONE);

                    // The notice reappears only when its text is non-blank after trimming.
                    noticeView.setVisibility(TextUtils.isEmpty(noticeText.getText().toString().trim()) ? View.GONE : View.VISIBLE);

                    // Both operands of & are evaluated, so expireTopMessage() runs even when
                    // durationMillis is 0. The input layout is shown only when it returns false
                    // and the duration is positive.
                    if (!expireTopMessage() & durationMillis > 0) {
                        inputLayout.setVisibility(View.VISIBLE);
                    }

                    if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                        rootView.findViewById(R.id.video_notice_view_space).setVisibility(TextUtils.isEmpty(noticeText.getText().toString().trim()) ? View.GONE : View.VISIBLE);
                    }

                    goodsOnScreenLayout.setVisibility(goodsOnScreenLayout.hasSelectedGoods() ? View.VISIBLE : View.GONE);

                    boostEntranceLayout.setVisibility(LiveRoomState.getInstance().isAssistShown() ? View.VISIBLE : View.GONE);
                    rankLayout.setVisibility(LiveRoomState.getInstance().isRankShown() ? View.VISIBLE : View.GONE);

                    // 红包曝光
                    redPacketLayout.setVisibility(LiveRoomState.getInstance().isRedPacketShown() ? View.VISIBLE : View.GONE);
                    // Red packet exposure is tracked only when the packet is actually shown.
                    if (LiveRoomState.getInstance().isRedPacketShown()) {
                        LiveTracker.trackPageExposure("toRadBag");
                    }
                    //助力曝光
                    LiveTracker.trackLiveExposure(LiveRoomState.getInstance(), boostEntranceLayout, "boost_entrance");
                    // With an earn entry, the follow guide and the close icon show only while the
                    // entry is inactive, and the followed badge only while it is active. Without
                    // one, only the follow guide shows.
                    if (LiveRoomState.getInstance().hasEarnEntry()) {
                        followGuideView.setVisibility(LiveRoomState.getInstance().isEarnEntryActive() ? View.GONE : View.VISIBLE);
                        followedBadgeView.setVisibility(LiveRoomState.getInstance().isEarnEntryActive() ? View.VISIBLE : View.GONE);
                        LiveTracker.trackEarnExposure(LiveRoomState.getInstance(), followedBadgeView);
                        closeIcon.setVisibility(LiveRoomState.getInstance().isEarnEntryActive() ? View.GONE : View.VISIBLE);
                    } else {
                        followGuideView.setVisibility(View.VISIBLE);
                        followedBadgeView.setVisibility(View.GONE);
                        closeIcon.setVisibility(View.GONE);
                    }

                }
            }
        });

        LiveRoomState.getInstance().getLivingData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                applyLiveState(aBoolean);
            }

            synchronized public void applyLiveState(Boolean aBoolean) {
                // isFollowChecked follows the living flag here, and a null value counts as false.
                isFollowChecked = Boolean.TRUE.equals(aBoolean);
                evaluateLotteryAccess(isFragmentActive());
                if (aBoolean) {
                    rootContainer.setVisibility(View.VISIBLE);
                    bottomHintText.setVisibility(View.VISIBLE);

                } else {
                    rootContainer.setVisibility(View.INVISIBLE);
                    bottomHintText.setVisibility(View.GONE);
                }
            }
        });

        LiveRoomState.getInstance().getFollowedData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                applyFollowState(aBoolean);
            }

            synchronized public void applyFollowState(Boolean aBoolean) {
                // The shop name gets 100dp while the follow hint is visible (not followed) and
                // 160dp once followed. Example: on a 3.0 density screen, that is 300px versus
                // 480px.
                int minWidth = WdUtils.dpToPx(getContext(), 100.0F);
                int maxWidth = WdUtils.dpToPx(getContext(), 160.0F);
                followHintText.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
                shopNameText.setMaxWidth(aBoolean ? maxWidth : minWidth);
            }
        });

        LiveRoomState.getInstance().getFollowActionData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                onShopChanged(aBoolean);
            }

            synchronized public void onShopChanged(Boolean aBoolean) {
                // Follow tracking and the chat message are sent only when index data with shop
                // info exists. handleFollowResult runs either way.
                if (LiveRoomState.getInstance().getLiveIndexData().getValue() != null && LiveRoomState.getInstance().getLiveIndexData().getValue().getShopInfo() != null) {
                    LiveTracker.trackFollowClick(LiveRoomState.getInstance());
                    LiveMsgManager.getInstance().sendMsg(LiveMsgManager.getInstance().buildTextMsg("", 7));
                }

                handleFollowResult();
            }
        });

        LiveRoomState.getInstance().getShopUpdateData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                onShopUpdated(aBoolean);
            }

            synchronized public void onShopUpdated(Boolean aBoolean) {
                LiveIndexBean liveIndexBean = LiveRoomState.getInstance().getLiveIndexData().getValue();
                // The coupon is reloaded only once shop info is known.
                if (liveIndexBean != null && liveIndexBean.getShopInfo() != null) {
                    loadAdCoupon();
                }
            }
        });

        LiveRoomState.getInstance().getPlayStatusData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer code) {
                onStatusCode(code);
            }

            // Codes 0, -100, -200 and -500 end on the finished screen, and so does a missing
            // index. Code 100 is checked before the empty-replay test, so it shows "回放生成中" even
            // when the replay has no URLs. Codes 200, 250, 300, 400 and -250 start replay
            // playback. Any other code changes nothing.
            synchronized public void onStatusCode(Integer code) {
                if (LiveRoomState.getInstance().getLiveIndexData() == null || LiveRoomState.getInstance().getLiveIndexData().getValue() == null) {
                    onLiveFinished("直播结束");
                    return;
                }
                LiveInfoBean liveInfoBean = LiveRoomState.getInstance().getLiveIndexData().getValue().getLiveInfo();
                LiveReplay replayBean = LiveRoomState.getInstance().getLiveIndexData().getValue().getReplay();
                if (code == 0
                        ||
                        code == -100
                        ||
                        code == -200
                        ||
                        code == -500) {
                    onLiveFinished("直播结束");
                    return;
                }
                // The chat room is left and the buying messages cleared before the player switches
                // to its text-only state.
                if (code == 100) {
                    if (buyingMsgLayout != null) {
                        buyingMsgLayout.clearAll();
                    }
                    LiveMsgManager.getInstance().leaveLiveRoom();
                    hideAllViews();
                    goodsLayoutVod.setVisibility(View.GONE);
                    bottomBarView.setVisibility(View.GONE);
                    LivePlayerManager.getInstance().showPlayer(getActivity(), true, playerView);
                    LivePlayerManager.getInstance().sendTextWithFlag("回放生成中", false);

                    return;
                }
                if (replayBean != null && TextUtils.isEmpty(replayBean.getCutUrl()) && TextUtils.isEmpty(replayBean.getReplayUrl())) {
                    onLiveFinished("直播结束");
                    return;
                }
                if (code == 200 ||
                        code == 250 ||
                        code == 300 ||
                        code == 400 ||
                        code == -250) {
                    // The same teardown runs before replay playback, so live messages don't mix
                    // into the replay.
                    if (buyingMsgLayout != null) {
                        buyingMsgLayout.clearAll();
                    }
                    LiveMsgManager.getInstance().leaveLiveRoom();
                    hideAllViews();
                    LivePlayerManager.getInstance().showPlayer(getActivity(), false, playerView);
                    LivePlayerManager.getInstance().startLive(false, liveInfoBean, replayBean);
                }
            }
        });

        LiveRoomState.getInstance().getLikeData().observe(getViewLifecycleOwner(), new Observer<LiveLikeBean>() {
            @Override
            public void onChanged(LiveLikeBean liveLikeBean) {
                onLikeChanged(liveLikeBean);
            }

            synchronized public void onLikeChanged(LiveLikeBean liveLikeBean) {
                if (liveLikeBean == null) {
                    return;
                }
                // The view count updates only when pv is positive. Likes update at 0 as well, so a
                // zero count is shown and negative values are ignored.
                if (liveLikeBean.pv > 0) {
                    viewCountText.setText(TimeUtils.formatCount(liveLikeBean.pv) + "观看");
                }

                if (liveLikeBean.like >= 0) {
                    tweetView.setTweetNum(liveLikeBean.like);
                }
            }
        });

        LiveRoomState.getInstance().getGoodsExplainData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                applyCloseState(aBoolean);
            }

            public void applyCloseState(Boolean aBoolean) {
                // In explain mode, chat and the overlay controls are hidden and the bottom
                // container is lifted to 70dp.
                goodsExplaining = Boolean.TRUE.equals(aBoolean);
                if (giftEffectView != null) {
                    giftEffectView.setPageState(resolveEffectPageState());
                }
                evaluateLotteryAccess(isFragmentActive());
                if (aBoolean) {
                    backToLiveLayout.setVisibility(View.VISIBLE);
                    chatLayout.setVisibility(View.GONE);
                    interactionLayout.setVisibility(View.INVISIBLE);
                    closeIcon.setVisibility(View.GONE);
                    liveMoreButton.setVisibility(View.GONE);
                    clearShareFollowNotices();
                    cancelEnterRoomBubble();
                    boostEntranceLayout.setVisibility(View.GONE);
                    rankLayout.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.GONE);
                    noticeView.setVisibility(View.GONE);
                    cleanScreenButton.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams) bottomContainer2.getLayoutParams()).bottomMargin = (int) DestinyUtil.dpToPx(getActivity(), 70.0F);
                } else {
                    // Leaving explain mode does nothing while the fragment is not resumed. The
                    // explain layout stays until a later change.
                    if (!isResumed) {
                        return;
                    }
                    // Replay is paused on return, and the live player is released only while the
                    // live is on.
                    VodPlayerManager.getInstance().pause();
                    if (LiveRoomState.getInstance().getLiveIndexData().getValue().getLiveInfo().isLiving()) {
                        LivePlayerManager.getInstance().release();
                    }
                    backToLiveLayout.setVisibility(View.GONE);
                    interactionLayout.setVisibility(View.VISIBLE);
                    // With history showing, returning just pops the child back stack and leaves
                    // the margin and overlay views as they are.
                    if (LiveRoomState.getInstance().isHistoryShowing()) {

                        getChildFragmentManager().popBackStack();
                    } else {
                        ((RelativeLayout.LayoutParams) bottomContainer2.getLayoutParams()).bottomMargin = (int) DestinyUtil.dpToPx(getActivity(), 15.0F);
                        // With the screen cleared, only the clean button and chat come back, and
                        // the rest stays hidden.
                        if (LiveRoomState.getInstance().getClearScreenData().getValue()) {
                            //显示清屏按钮
                            cleanScreenButton.setVisibility(View.VISIBLE);
                            chatLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        // The full overlay is restored only while the live is on, from the same
                        // LiveRoomState flags used by the clear-screen restore.
                        if (LiveRoomState.getInstance().getLiveIndexData().getValue().getLiveInfo().isLiving()) {
                            chatLayout.setVisibility(View.VISIBLE);
                            liveMoreButton.setVisibility(View.VISIBLE);
                            boostEntranceLayout.setVisibility(LiveRoomState.getInstance().isAssistShown() ? View.VISIBLE : View.GONE);
                            rankLayout.setVisibility(LiveRoomState.getInstance().isRankShown() ? View.VISIBLE : View.GONE);
                            actionLayout.setVisibility(View.VISIBLE);
                            noticeView.setVisibility(TextUtils.isEmpty(noticeText.getText().toString().trim()) ? View.GONE : View.VISIBLE);
                            if (!expireTopMessage() & durationMillis > 0) {
                                inputLayout.setVisibility(View.VISIBLE);
                            }
                            if (LiveRoomState.getInstance().hasEarnEntry()) {
                                followGuideView.setVisibility(LiveRoomState.getInstance().isEarnEntryActive() ? View.GONE : View.VISIBLE);
                                followedBadgeView.setVisibility(LiveRoomState.getInstance().isEarnEntryActive() ? View.VISIBLE : View.GONE);
                                closeIcon.setVisibility(LiveRoomState.getInstance().isEarnEntryActive() ? View.GONE : View.VISIBLE);
                            } else {
                                followGuideView.setVisibility(View.VISIBLE);
                                followedBadgeView.setVisibility(View.GONE);
                                closeIcon.setVisibility(View.GONE);
                            }
                            goodsOnScreenLayout.setVisibility(goodsOnScreenLayout.hasSelectedGoods() ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
        });

        // Each run calls loadLiveLike and posts itself again on loadingLayout, so it repeats every
        // 30 s until it is removed from that view's queue.
        hideNoticeTask = new Runnable() {
            @Override
            synchronized public void run() {
                chatPresenter.loadLiveLike();
                loadingLayout.postDelayed(hideNoticeTask, 30000L);
            }
        };

        // Likes are sent every 5 s. Each run reposts itself on loadingLayout until it is removed.
        deferredTask = new Runnable() {
            @Override
            synchronized public void run() {
                chatPresenter.sendLikes();
                loadingLayout.postDelayed(deferredTask, 5000L);
            }
        };
    }

}
