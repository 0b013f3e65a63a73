package com.jalnelix.android.wdb.melrelor.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.model.IntentModel;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.CommentInputState;
import com.jalnelix.android.wdb.melrelor.bean.request.AdCouponRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.LiveIdRequest;
import com.jalnelix.android.wdb.melrelor.bean.result.CheckIdentityResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveAdCouponBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveHisCommentListDO;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveStatusBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveWatchCheckBean;
import com.jalnelix.android.wdb.melrelor.bean.result.PosterParamBean;
import com.jalnelix.android.wdb.melrelor.bean.result.PosterTextBean;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMaterialCache;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftPanelState;
import com.jalnelix.android.wdb.melrelor.purple.GiftSnapshot;
import com.jalnelix.android.wdb.melrelor.purple.PurpleGiftService;
import com.jalnelix.android.wdb.melrelor.purple.EchoTracker;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVRateGate;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftSender;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleCoordinator;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleViewingState;
import com.jalnelix.android.wdb.melrelor.widget.CommentLayoutManager;
import com.jalnelix.android.wdb.melrelor.widget.MarqueTextView;
import com.jalnelix.android.wdb.melrelor.widget.dialog.PurpleVGiftPanelDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.CommentManageDialog;
import com.jalnelix.android.wdb.melrelor.widget.effect.LiveGiftEffectView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.GridItemDecoration;
import com.qualator.wdimage.imagelib.view.WdImageView;
import java.util.HashMap;
import java.util.Map;

import melrelor.api4.ApiCallback;
import melrelor.api4.LiveApiFactory;
import melrelor.adapter2.CommentAdapter;
import melrelor.adapter2.GoodsAdapter;
import melrelor.comment.CommentDialogManager;
import melrelor.comment.CommentListener;
import melrelor.admin.AdminChecker;
import melrelor.admin.CommentUtils;
import melrelor.admin.LiveDialogController;
import melrelor.admin.LiveMsgManager;
import melrelor.admin.LiveNavigator;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveTracker;
import melrelor.admin.WdUtils;
import melrelor.dedup.LiveRoomViewModel;

public class LiveFragment extends UTFragment implements View.OnClickListener {

    private static int defaultDelayMs = 4000;

    private TextView cleanScreenButton;

    private WdImageView badgeImage;
    private View bottomBarView;
    private TextView countText;
    private FrameLayout bottomFrameLayout;
    private WdRecyclerView commentList;
    private TextView statusText;
    private MarqueTextView marqueeText;
    private WdImageView adGif1, adGif2;
    public String liveId;
    private LiveRoomViewModel chatPresenter;
    private CommentAdapter commentAdapter;
    private ApiCallback<LiveHisCommentListDO> commentHistory;
    // Bumped on every history reset; pending history callbacks compare against it to detect staleness.
    private long enterTimeMillis;
    private EchoTracker countdownTimer;
    private boolean goodsDialogShowing;
    private TextView bottomHintText;
    private View rootView;
    private View contentView;
    private WDLoadingLayout loadingLayout;
    private LiveGiftEffectView giftEffectView;
    private SubtitleCoordinator subtitleController;
    private PurpleGiftService giftQueue;
    private PurpleVGiftSender giftPanelHelper;
    private PurpleVGiftPanelState giftPanelState;
    private GiftSnapshot giftSession;
    private PurpleVGiftMaterialCache giftMaterialCache;
    private PurpleVGiftPanelDialog giftPanelDialog;
    private final PurpleVRateGate rateGate;
    private CommentInputState liveCache;
    boolean pageActive;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.shop_layout) {
            LiveNavigator.openShopFromAvatar();
        } else if (id == R.id.shop_follow) {
            LiveIndexBean indexData = (LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue();
            if (indexData != null && indexData.getShopInfo() != null) {
                LiveTracker.trackFollowClick(LiveRoomState.getInstance());
                // The follow message (type 7) is only sent when shop info is loaded;
                // handleFollowResult runs in every case.
                LiveMsgManager.getInstance().sendMsg(LiveMsgManager.getInstance().buildTextMsg("", 7));
            }
            handleFollowResult();
        } else if (id == R.id.live_more_btn){
            updateSubtitleToggle();
        } else if (id == R.id.img_close) {
            // While a product explanation is playing, close returns to the live view instead of
            // leaving the page. The flag is cleared first so the effect view and close data see
            // the new state.
            if (goodsExplaining) {
                goodsExplaining = false;
                if (giftEffectView != null) {
                    giftEffectView.setPageState(resolveEffectPageState());
                }
                LiveTracker.trackBackToLiveClick(1);
                LiveRoomState.getInstance().getCloseData().setValue(goodsExplaining);
                if (subtitleController != null) {
                    subtitleController.updateViewingState(SubtitleViewingState.CLEARED);
                }
            } else {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.tv_comment) {
            showCommentInput();
        } else if (id == R.id.img_share || id == R.id.img_share_money) {
            handleLiveAction(1, "直播结束，该功能无法使用");
            if (TextUtils.isEmpty(LiveRoomState.getInstance().getSharePosterUrl())) {
                loadRichTextPoster();
            }
            LiveTracker.trackShareClick(LiveRoomState.getInstance(), "share");
            LiveTracker.trackShareStatusClick(LiveRoomState.getInstance(), "share_click");
        } else if (id == R.id.img_share_vod) {
            showShareDialog();
            if (TextUtils.isEmpty(LiveRoomState.getInstance().getSharePosterUrl())) {
                loadRichTextPoster();
            }
            LiveTracker.trackShareClick(LiveRoomState.getInstance(), "share");
            LiveTracker.trackShareStatusClick(LiveRoomState.getInstance(), "share_click");
        } else if (id == R.id.goods_layout || id == R.id.goods_layout_vod) {
            // The goods button toggles: a second tap dismisses all live dialogs instead of opening
            // another.
            if (goodsDialogShowing) {
                LiveDialogController.getInstance().dismissAll();
            } else {
                LiveTracker.trackItemIconClick(LiveRoomState.getInstance());
                LiveDialogController.getInstance().showLiveDialog(getActivity().getSupportFragmentManager(), new GoodsAdapter.GoodsSelectListener() {
                    @Override
                    public void onGoodsSelected(LiveGoodsBean goodsBean) {
                        // The toast appears only when no explanation was already running; the
                        // selected item is shown either way.
                        if (!goodsExplaining) {
                            ToastManager.appDefaultToast(getContext(), "正在播放商品讲解");
                        }
                        showGoodExplain(goodsBean);
                    }
                });
            }
        } else if (id == R.id.live_coupon) {
            handleLiveAction(2, "直播已结束，下次早点来抢券哦！");
        } else if (id == R.id.live_purple_gift) {
            refreshGiftSession();
        } else if (id == R.id.clean_screen_btn) {
            //清屏
            WDUT.trackClickEvent("signOut");
            LiveRoomState.getInstance().getLoadingData().setValue(false);
            // The button label only changes when the room is not subscribed.
            if (!LiveRoomState.getInstance().isSubscribed()) cleanScreenButton.setText("取消清屏");
        }
    }


    private boolean goodsExplaining;


    private void showCommentInput() {
        CommentDialogManager.getInstance().showComposer(getActivity(), new CommentListener() {
            @Override
            public void onCommentSent(CommentInputState state) {
                // The draft is discarded as soon as a send is attempted, even if the text is empty
                // or the login check fails below.
                liveCache = CommentInputState.empty();
                String text = state.getInputText();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // When the user is not logged in, the trimmed text is stored as share text and
                // nothing is sent. If the activity is gone, ensureLoggedIn returns true and the
                // message is still sent.
                if (!ensureLoggedIn(text.trim())) {
                    return;
                }
                WDMsg msg = LiveMsgManager.getInstance().buildTextMsg(text.trim(), 1);
                // A reply target turns the message into send type 2, addressed to that user and
                // group.
                if (state.hasReplyTarget()) {
                    msg.setToUserId(state.getReplyUserId());
                    msg.setToUserName(state.getReplyUserName());
                    msg.setSendMessageType(2);
                    msg.setToGroupId(state.getReplyGroupId());
                }
                LiveMsgManager.getInstance().sendMsg(msg);
                Map<String, Object> map = new HashMap<>();
                // The platform argument is only added once index data has loaded; otherwise the
                // event is tracked without it.
                if (LiveRoomState.getInstance().getIndexData().getValue() != null) {
                    map.put("platform", ((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getLiveInfo().getPlatform());
                }
                WDUT.trackEvent(new UTEventInfo.Builder().setEventId(9999).setArgs(map).setArg1("pullFlowMsg").build());
                bottomHintText.setText("");
            }

            @Override
            public void onDraftChanged(CommentInputState state) {
                // Kept so the composer can reopen with the same draft; the hint shows it
                // meanwhile.
                liveCache = state;
                String cacheText = state.toDisplayText();
                bottomHintText.setText(cacheText);
                // Hides the keyboard 100 ms after the draft changes. When nothing has focus, the
                // decor view's window token is used so the hide request still has a window.
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public synchronized void run () {
                        View view = getActivity().getCurrentFocus();
                        if (view == null) {
                            view = getActivity().getWindow().peekDecorView();
                        }
                        if (view != null) {
                            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }, 100);
            }
        }, liveCache, "和主播聊点什么吧");
    }

    private void loadRichTextPoster() {
        chatPresenter.loadPosterText(new ApiCallback<PosterTextBean>() {
            @Override
            public void onSuccess(final PosterTextBean data, int code, ThorStatus status) {
                if (data == null) {
                    return;
                }
                String status1 = data.getLiveNewStatus();

                // The poster parameters are only requested for statuses 100, 150 and 300 and when
                // rich-text HTML is present.
                if (("100".equals(status1) || "150".equals(status1) || "300".equals(status1)) && !TextUtils.isEmpty(data.getRichTextHtml())) {
                    chatPresenter.loadPosterParam(data.getRichTextHtml(), data.getWidth(), new ApiCallback<PosterParamBean>() {
                        @Override
                        public void onSuccess(PosterParamBean param, int code, ThorStatus status) {
                        }

                        @Override
                        public void onError(int code, ThorException exception) {
                        }
                    });
                }
            }

            @Override
            public void onError(int code, ThorException exception) {

            }
        });
    }

    /**
     * actionType 1 opens sharing, 2 the coupon page and 3 the gift session; offlineTip is shown
     * when the live is not running.
     */
    private void handleLiveAction(final int actionType, final String offlineTip) {
        chatPresenter.loadLiveStatus(new ApiCallback<LiveStatusBean>() {
            @Override
            public void onSuccess(LiveStatusBean data, int code, ThorStatus status) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // A missing status body is treated as live and the action proceeds.
                if (data == null) {
                    if (actionType == 1) {
                        showShareDialog();
                    } else if (actionType == 2) {
                        openCouponPage();
                    } else if (actionType == 3) {
                        refreshGiftSession();
                    }
                    return;
                }
                // Only statuses 200, 100 and 150 allow the action; any other status shows
                // offlineTip.
                if ("200".equals(data.getLiveNewStatus())
                        || "100".equals(data.getLiveNewStatus())
                        || "150".equals(data.getLiveNewStatus())) {
                    if (actionType == 1) {
                        showShareDialog();
                    } else if (actionType == 2) {
                        openCouponPage();
                    } else if (actionType == 3) {
                        refreshGiftSession();
                    }
                } else {
                    ToastManager.appDefaultToast(getActivity(), offlineTip);
                }
            }

            @Override
            public void onError(int code, ThorException exception) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // When the status request fails, the decision falls back to the cached index data.
                // A missing presenter or missing index counts as not live.
                if (chatPresenter == null ||
                        LiveRoomState.getInstance().getIndexData().getValue() == null ||
                        !((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getLiveInfo().isLiving()) {
                    ToastManager.appDefaultToast(getActivity(), offlineTip);
                } else {
                    if (actionType == 1) {
                        showShareDialog();
                    } else if (actionType == 2) {
                        openCouponPage();
                    } else if (actionType == 3) {
                        refreshGiftSession();
                    }
                }
            }
        });
    }

    private void showShareDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(LiveRoomState.getInstance().getSharePosterUrl())) {
            loadRichTextPoster();
        }
        LiveDialogController.getInstance().showActivityDialog(getActivity().getSupportFragmentManager(), getActivity());
    }

    /**
     * Returns true to let the caller continue, and false only when login is required.
     */
    private boolean ensureLoggedIn(String shareText) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return true;
        }
        if (LoginHelper.checkLogin(getActivity(), null)) {
            return true;
        }
        LiveRoomState.getInstance().setShareText(shareText);
        return false;
    }

    /**
     * Entry sequence: watch permission, then identity check, then live index. Each step starts the
     * next from its callback.
     */
    private void checkWatchPermission() {
        loadingLayout.showNormal();
        LiveIdRequest idRequest = new LiveIdRequest();
        idRequest.setId(chatPresenter.getLiveId());
        idRequest.setLiveId(chatPresenter.getLiveId());
        LiveApiFactory.getLiveApi().checkLiveWatch(idRequest, new ThorCallback<LiveWatchCheckBean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, LiveWatchCheckBean data) {
                handleWatchCheck(thorStatus, data);
            }

            private void handleWatchCheck(ThorStatus status, LiveWatchCheckBean data) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                String jumpUrl = "";
                if (data != null) {
                    // Permission granted continues the entry sequence; the denial handling below
                    // is skipped.
                    if (data.isCanWatch()) {
                        checkIdentity();
                        return;
                    }
                    if (!TextUtils.isEmpty(data.getJumpUrl())) {
                        jumpUrl = data.getJumpUrl();
                    }
                }
                loadingLayout.showNormal();
                // Without a jump URL the user gets a toast; otherwise the URL opens in a web view.
                // Either way the activity finishes 200 ms later.
                if (TextUtils.isEmpty(jumpUrl)) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "没有观看权限");
                } else {
                    WDBRoute.webviewPost(getActivity(), jumpUrl, null, null);
                }
                WdUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                }, 200);
            }

            @Override
            public void onFailure(ThorException exception) {
                loadingLayout.showError(exception.getDescription());
            }
        });
    }

    private void checkIdentity() {
        // The identity result is not inspected; success and failure both go on to load the live
        // index.
        chatPresenter.checkIdentity(new ApiCallback<CheckIdentityResponse>() {
            @Override
            public void onSuccess(CheckIdentityResponse data, int code, ThorStatus status) {
                loadLiveIndex();
            }

            @Override
            public void onError(int code, ThorException exception) {
                loadLiveIndex();
            }
        });
    }

    private void loadLiveIndex() {
        chatPresenter.requestLiveIndex(new ApiCallback<LiveIndexBean>() {
            @Override
            public void onSuccess(LiveIndexBean data, int code, ThorStatus status) {
                loadingLayout.showNormal();
                if (data == null || data.getLiveInfo() == null) {
                    return;
                }
                // The ad GIF views are only bound for screen status 1; otherwise the fields keep
                // their previous values.
                if (data.getLiveInfo().getScreenStatus() == 1) {
                    adGif1 = rootView.findViewById(R.id.ad_left_gif1);
                    adGif2 = rootView.findViewById(R.id.ad_left_gif2);
                }
                LiveRoomState.getInstance().setIndexData(data);
                IntentModel pageParam = LiveRoomState.getInstance().getIntentModel();
                if (pageParam == null) {
                    return;
                }
                String adaid = pageParam.getWdId();
                if (TextUtils.isEmpty(adaid)) {
                    return;
                }
                // The ad click is reported only when the intent carries a wdId that matches this
                // room (or no room id is set) and it was not already reported.
                if (liveId != null && !liveId.equals(adaid)) {
                    return;
                }
                if (!LiveRoomState.getInstance().getIntentModel().isReport()) {
                    chatPresenter.reportAdClick();
                }
            }

            @Override
            public void onError(int code, ThorException exception) {
                loadingLayout.showError(exception.getDescription());
            }
        });
    }

    private void resetHistoryComments() {
        // Invalidates every pending history callback created before this call. Dropping the
        // reference alone would not stop a request already in flight from delivering.
        enterTimeMillis++;
        commentHistory = null;
        if (chatPresenter != null) {
            chatPresenter.clearComments();
        }
    }

    private void setupCommentList() {
        // Must run before the generation is captured below; reversing the order would give the new
        // callback an already outdated generation.
        resetHistoryComments();
        // Captured after the reset above, so this callback belongs to the newest generation and
        // any earlier history callback still in flight now fails its isStillCurrent check.
        final long generation = enterTimeMillis;
        final String roomId = liveId;
        // The same instance goes into the field and a final local. The callback compares the local
        // against the field, so installing a later adapter makes this callback stale.
        final CommentAdapter adapter = commentAdapter = new CommentAdapter();
        commentHistory = new ApiCallback<LiveHisCommentListDO>() {

            private boolean finished;

            // Runs syncLiveInfo at most once per callback, whichever of onSuccess or onError
            // arrives.
            private void markFinished() {
                if (!finished) {
                    finished = true;
                    syncLiveInfo();
                }
            }

            // True only while no reset, room change or new adapter has happened since this callback was created.
            private boolean isStillCurrent() {
                return generation == enterTimeMillis
                        && TextUtils.equals(roomId, liveId)
                        && TextUtils.equals(roomId, LiveRoomState.getInstance().getWfr())
                        && adapter == commentAdapter;
            }

            @Override
            public void onSuccess(LiveHisCommentListDO data, int code, ThorStatus status) {
                if (!isStillCurrent()) {
                    return;
                }
                // Called before the empty-data check, so an empty or missing history still
                // triggers syncLiveInfo.
                markFinished();
                if (data == null || data.getData() == null || data.getData().isEmpty() || commentAdapter == null) {
                    return;
                }
                // Uses the captured adapter; isStillCurrent has just confirmed it is still the
                // installed one.
                adapter.addComments(data.getData());
            }

            @Override
            public void onError(int code, ThorException exception) {
                if (!isStillCurrent()) {
                    return;
                }
                markFinished();
            }
        };
        adapter.setDataChangedCallback(() -> updateCommentCount());
        adapter.setOnRecyclerViewItemClickListener((view, position) -> onCommentItemClick(view, position));
        commentAdapter.setOnRecyclerViewItemLongClickListener(new BaseQuickAdapter.OnRecyclerViewItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View itemView, int position) {
                if (getActivity() == null || commentAdapter == null) {
                    return false;
                }
                final CommentBean commentBean = commentAdapter.findCommentByView(itemView);
                if (commentBean == null) {
                    return false;
                }
                // Only item type 0 rows react to long press; other row types are ignored.
                if (commentBean.getItemType() != 0) return false;
                // The admin check answers through a callback, so handleManageAction re-checks the
                // activity before acting.
                AdminChecker.instance.checkAdmin(isAdmin -> handleManageAction(commentBean, isAdmin));
                return true;
            }

            private void handleManageAction(CommentBean data, boolean isAdmin) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed() || !isAdmin) {
                    return;
                }
                // For admins, a long press pre-fills the composer with this comment as reply
                // target.
                liveCache = liveCache.withReplyTarget(data);
                showCommentInput();
            }
        });
        CommentLayoutManager layoutManager = new CommentLayoutManager(getActivity());
        commentList.setLayoutManager(layoutManager);
        commentList.setDefaultDecoration(new GridItemDecoration(1) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Moves the bottom offset to the top so spacing sits above each item. For example,
                // top 0 and bottom 8 become top 8 and bottom 0.
                outRect.top = outRect.top + outRect.bottom;
                outRect.bottom = 0;
            }
        });
        commentList.setAdapter(commentAdapter);
        commentList.closePullUp();
    }

    private void updateCommentCount() {
        if (statusText == null) {
            return;
        }
        // The status text is hidden when the tracked count is zero.
        int count = commentAdapter.getTrackedCount();
        statusText.setText(CommentUtils.formatUnreadCount(count));
        statusText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private void onCommentItemClick(View itemView, int position) {
        if (getActivity() == null || commentAdapter == null) {
            return;
        }
        final CommentBean commentBean = commentAdapter.findCommentByView(itemView);
        if (commentBean == null) {
            return;
        }
        // Only item type 0 rows open the manage dialog.
        if (commentBean.getItemType() != 0) return;
        openCommentDialog(commentBean);
    }

    private CommentManageDialog commentDialog;

    private void openCommentDialog(CommentBean data) {
        AdminChecker.instance.checkAdmin(isAdmin -> showCommentManageDialog(data, isAdmin));
    }

    private void showCommentManageDialog(CommentBean data, boolean isAdmin) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!isAdmin) {
            return;
        }
        // At most one manage dialog is open at a time; further clicks are ignored while it shows.
        if (commentDialog != null && commentDialog.isShowing()) {
            return;
        }
        commentDialog = new CommentManageDialog(activity, data);
        commentDialog.show();
    }

    private FrameLayout couponLayout;

    private void loadAdCoupon() {
        // The ad coupon is fetched at most once per room state; once shown, later calls return
        // here.
        if ((boolean) LiveRoomState.getInstance().getShownData().getValue()) {
            return;
        }
        String id = LiveRoomState.getInstance().getCouponText();
        String adsk = LiveRoomState.getInstance().getCouponTitle();
        String wdId = LiveRoomState.getInstance().getWfr();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(adsk)) {
            return;
        }
        // Coupon context saved for a different room is cleared instead of used. The text, title
        // and selected coupon are reset together.
        if (!id.equals("" + wdId)) {
            LiveRoomState.getInstance().setCouponText("");
            LiveRoomState.getInstance().setCouponTitle("");
            LiveRoomState.getInstance().setSelectedCoupon((LiveCouponBean) null);
            return;
        }
        AdCouponRequest couponRequest = new AdCouponRequest();
        couponRequest.setId(id);
        couponRequest.setAdsk(adsk);
        LiveApiFactory.getLiveApi().fetchAdCoupon(couponRequest, new ThorCallback<LiveAdCouponBean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, LiveAdCouponBean data) {
                handleAdCoupon(thorStatus, data);
            }

            private void handleAdCoupon(ThorStatus status, LiveAdCouponBean data) {
                if (data == null) {
                    return;
                }
                if (data == null || data.couponInfo == null) {
                    return;
                }
                // Shown when status is 0, or status is 1 with fetches left. For example, 2 of 3
                // fetched shows the coupon; 3 of 3 does not.
                if (data.couponInfo.getStatus() == 0 ||
                        (data.couponInfo.getStatus() == 1 &&
                                data.couponInfo.getAlreadyFetchedCount() < data.couponInfo.getMaxFetchCount())) {
                    handleCoupon(data.couponInfo);
                }
            }

            @Override
            public void onFailure(ThorException exception) {

            }
        });
    }

    private void loadPinnedMessage() {
        // Falls back to an empty group id if the index data or its live info cannot be read.
        String groupId = "";
        try {
            groupId = ((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getLiveInfo().getGroupid();
        } catch (Exception e) {
        }
        chatPresenter.fetchTopMessage(groupId, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, int code, ThorStatus status) {

                if (data != null) {
                    String msgText = data.getString("msg");
                    if (msgText != null) {
                        // The message arrives URL-encoded and is decoded before JSON parsing into
                        // a WDMsg.
                        String msgstr = Uri.decode(msgText);
                        WDMsg msg = JSON.parseObject(msgstr, WDMsg.class);
                        long expireTime = data.getLong("expireTime");
                        // Only messages whose expireTime is above 1000 are pinned; that value is
                        // passed on to the message.
                        if (msg != null && expireTime > 1000) {
                            msg.setExpireTime(expireTime);
                            showTopMessage(msg);
                        }
                    }
                }

            }

            @Override
            public void onError(int code, ThorException exception) {

            }
        });
    }




}
