package com.jalnelix.android.wdb.melrelor.activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.model.WDCommentWithdrawMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.jalnelix.android.wdb.melrelor.floatwindow.LiveFloatUtil;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVBadgeRenderer;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGift;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftEffectPageState;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMaterialCache;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftPanelState;
import com.jalnelix.android.wdb.melrelor.purple.GiftSnapshot;
import com.jalnelix.android.wdb.melrelor.purple.PurpleGiftService;
import com.jalnelix.android.wdb.melrelor.purple.LiveSource;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVCommentConverter;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVRateGate;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftSender;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMessage;
import com.jalnelix.android.wdb.melrelor.subtitle.LiveSubtitleView;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleCoordinator;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleScrollCommand;
import com.jalnelix.android.wdb.melrelor.widget.LiveBuyingMsgLayout;
import com.jalnelix.android.wdb.melrelor.widget.LiveShareFollowNoticeView;
import com.jalnelix.android.wdb.melrelor.widget.TweetView;
import com.jalnelix.android.wdb.melrelor.widget.dialog.PurpleVGiftPanelDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.CancelTopDialog;
import com.jalnelix.android.wdb.melrelor.widget.effect.LiveGiftEffectView;
import com.qualator.wdimage.imagelib.view.WdImageView;
import java.util.ArrayList;
import java.util.List;

import melrelor.admin.LiveTracker;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveDialogController;
import melrelor.admin.LiveMsgManager;
import melrelor.admin.WdzbLog;
import melrelor.admin.MessageListener;

public class LiveFragment extends UTFragment implements View.OnClickListener {
    // Subtitle
    @Nullable private SubtitleCoordinator subtitleController;
    private LiveSubtitleView subtitleView;
    private Handler uiHandler;
    private Runnable delayedRunnable;
    private static int hideDelayMs=4000;
    private LiveGiftEffectView giftEffectView;
    private PurpleVGiftMaterialCache giftMaterialCache;
    private final PurpleVRateGate cooldownTimer;
    /** Current gift session; replaced when gift metadata is refreshed. */
    @Nullable
    private GiftSnapshot giftSession;
    /** Panel state derived from the gift session. */
    @Nullable
    private PurpleVGiftPanelState giftPanelState;
    public String liveId;
    /** Gift panel dialog, updated when the gift list is refreshed. */
    @Nullable
    private PurpleVGiftPanelDialog giftPanelDialog;

    private TextView statusText;
    private TextView shopNameText;
    private TextView countText;
    private WdImageView coverImage;
    private View liveMoreButton;
    private ViewGroup rootContainer;
    private View bottomBarView;
    private LinearLayout bottomContainer;
    private TextView titleText;
    private WdImageView badgeImage;
    private RelativeLayout inputLayout;
    private com.jalnelix.android.wdb.melrelor.widget.TweetFloatAnimator bottomPanel;
    private LiveShareFollowNoticeView followNoticeView;
    private TextView bottomHintText;
    private View contentView;
    private View horizontalSurfaceView;
    private melrelor.adapter2.CommentAdapter commentAdapter;
    private View noticeView;
    private Runnable refreshTask;
    private TweetView tweetView;
    private long durationMillis;
    private long lastLikeTime;
    private String roomId;
    private WdImageView liveMsgTopAvatar;
    private TextView liveMsgTopName;
    private TextView countdownText;
    @Nullable
    private LiveSource liveSession;
    @Nullable
    private PurpleVGiftSender giftPanelHelper;
    private PurpleGiftService giftQueue;
    /** Enter-room bubble hide callback. */
    @Nullable
    private Runnable enterRoomHideTask;

    /** Enter-room bubble generation, invalidates stale hide callbacks. */
    private int enterRoomSeq;
    private LiveBuyingMsgLayout buyingMsgLayout;
    boolean enabled;
    private boolean isResumed;
    private boolean goodsExplaining;
    private MessageListener messageListener;

    private void syncLiveInfo() {
        if (LiveRoomState.getInstance().getIndexData() == null) {
            return;
        }
        if (LiveRoomState.getInstance().getIndexData().getValue() == null) {
            return;
        }
        if (LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo() == null) {
            return;
        }
        // The activity is preferred, with the fragment context as a fallback.
        Context context = getActivity() == null ? getContext() : getActivity();
        LiveMsgManager.getInstance().enterLiveRoom(LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo(), context,
                LiveRoomState.getInstance().getDisplayName(),
                LiveRoomState.getInstance().getAvatarUrl());
        LiveMsgManager.getInstance().setListener(messageListener);
        // Subtitles restart after entering the room, so a new session uses the current group id.
        restartSubtitles();
    }



    // -----------------------------------------------------------------------
    //  Subtitle
    // -----------------------------------------------------------------------

    private void restartSubtitles(){
        createSubtitleSession(false);
    }

    /**
     * Lazily creates the session the first time the user enables subtitles. Returns whether a
     * controller now exists.
     */
    private boolean ensureSubtitleSession() {
        if (!isSubtitleEnabled()) return false;
        if (subtitleController == null) createSubtitleSession(true);
        return subtitleController != null;
    }

    private void createSubtitleSession(boolean forUserVisibility) {
        // The session exists when translation is on, or when called for user visibility with
        // subtitles enabled. restartSubtitles passes false, so only translation counts there.
        if (!isTranslateEnabled() && (!forUserVisibility || !isSubtitleEnabled())) {
            subtitleController = null;
            return;
        }

        String groupId = LiveRoomState.getInstance().getIndexData().getValue() != null && LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo() != null
                ? LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo().getGroupid() : null;
        if (groupId == null || subtitleView == null) {
            subtitleController = null;
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        // For example, with density 3 and a width of 1080 px, the max width is min(765, 1020) =
        // 765 and slot 1 gets 1080 - 30 = 1050. Math.max keeps slot 1 at least 1 px on very narrow
        // screens.
        float maxWidth = Math.min(255f * density, screenWidth - 20f * density);
        int slot1MaxWidth = Math.max(1, (int)(screenWidth - 10f * density));
        subtitleView.layoutSlots(maxWidth, slot1MaxWidth);
        // elapsedRealtime is monotonic, so wall-clock changes do not distort subtitle timing. The
        // measure callback relies on subtitleView, which was checked non-null above.
        subtitleController = new SubtitleCoordinator(groupId, this::measureSubtitleText, maxWidth, SystemClock::elapsedRealtime);
        // The stats overlay is wired only in debug builds.
        if(BPluginDebugUtil.isDebug()) {
            subtitleController.setStatsListener((v, a, b, c, d, e) ->
                    applySubtitleLayout(v, a, b, c, d, e));
        }
    }

    private float measureSubtitleText(String text) {
        return subtitleView.measureText2(text);
    }

    private void applySubtitleLayout(final int n,final int n2,final int n3,final int n4,final int n5,final int n6) {
        if (this.subtitleView != null) {
            this.subtitleView.showDebugStats(n, n2, n3, n4,n5,n6);
        }
    }

    private boolean isTranslateEnabled() {
        return LiveRoomState.getInstance().getIndexData().getValue() != null
                && LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo() != null
                && LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo().isTranslateFlag();
    }
    //  UI rendering
    private void updateSubtitleToggle() {
        // The activity is null when the fragment is detached or hosted elsewhere; the subtitle
        // item is then hidden.
        WDBLivePullActivity activity = getActivity() instanceof WDBLivePullActivity
                ? (WDBLivePullActivity) getActivity() : null;

        // The subtitle menu item is shown only in portrait, outside replay,
        // and while translation is on.
        boolean showSubtitlesButton = activity != null
                && !activity.isLiveLandScape()
                && !(LiveRoomState.getInstance().isActiveStatus())
                && subtitleController != null
                && isTranslateEnabled();
        LiveDialogController.getInstance().showMorePopupWindow(getActivity(), liveMoreButton, showSubtitlesButton, subtitleController != null && subtitleController.isEnabled(),
                ()->{toggleSubtitleVisible();});
    }

    /**
     * Toggles and re-renders at once, so the change shows without waiting for the next message.
     */
    private void toggleSubtitleVisible(){
        if (subtitleController != null) {
            subtitleController.setEnabled(!subtitleController.isEnabled());
            renderSubtitle();
        }
    }

    private void renderSubtitle() {
        if (subtitleView==null||subtitleController == null) {
            return;
        }
        // A scroll command takes priority; plain text is appended only when no command is pending.
        final SubtitleScrollCommand command = subtitleController.getCommand();
        final String text = subtitleController.getText();

        Log.d("LiveFragment", "renderSubtitle: cmd=" + (command != null ? command.type : "null")
                + " text=[" + text.replace("\n", "\\n") + "]"
                + " visibleLineCount=" + subtitleView.getVisibility());

        if (command != null) {
            subtitleView.applyCommand(command);
        } else {
            subtitleView.appendText(text);
        }
    }

    /**
     * Re-render the subtitles after 5 s if the controller then reports a stall.
     */
    private void scheduleSubtitleHide() {
        // Only one stall check is pending at a time. Rescheduling drops the previous one, so the 5
        // s count restarts from the latest call.
        if (subtitleController != null && uiHandler != null) {
            if(delayedRunnable != null){
                uiHandler.removeCallbacks(delayedRunnable);
            }
            delayedRunnable = new Runnable() {
                @Override
                public void run() {
                    // The field is read when the task runs, so a session cleared or replaced
                    // meanwhile is respected.
                    if(LiveFragment.this.subtitleController != null && LiveFragment.this.subtitleController.checkStall()){
                        renderSubtitle();
                    }
                }
            };
            uiHandler.postDelayed(delayedRunnable, 5000L);
        }
    }

    /**
     * Whether the current state should display the subtitle area.
     * Checks: not in replay, portrait mode, no goods explanation.
     */
    private boolean shouldShowSubtitle() {
        // Replay is checked first; every check must pass for the subtitle area to show.
        if (LiveRoomState.getInstance().isActiveStatus()) return false;
        if (subtitleController == null) return false;
        if (!(getActivity() instanceof WDBLivePullActivity)) return false;
        final WDBLivePullActivity act = (WDBLivePullActivity) getActivity();
        if (act.isLiveLandScape()) return false;
        if (goodsExplaining) return false;
        return true;
    }
    // ---------------------------------------------------------------------------
    //  Gift message handling
    // ---------------------------------------------------------------------------

    private ArrayList<WDMsg> filterGiftMessages(ArrayList<WDMsg> msgList) {
        // Null or empty input is returned as the same reference. Otherwise a new list is returned
        // without any gift messages, which are consumed here even when playGiftEffect drops them.
        if (msgList == null || msgList.isEmpty()) return msgList;

        final ArrayList<WDMsg> filtered = new ArrayList<>();
        for (WDMsg msg : msgList) {
            if (msg != null && PurpleVGiftMessage.isVGiftMessageType(msg.getType())) {
                PurpleVGiftMessage giftMsg = parseGiftMessage(msg);
                WdzbLog.info("[PurpleVGiftEcho] page consumes remote 205: msgId=" + msg.getMsgId()
                                + ", giftId=" + giftMsg.getGiftId()
                                + ", sendUserId=" + giftMsg.getSendUserId()
                                + ", playLightEffect=true, playLargeEffect=true");
                playGiftEffect(giftMsg, msg.getMsgId(), false, msg.getTimeStamp());
            } else {
                filtered.add(msg);
            }
        }
        return filtered;
    }

    private void playGiftEffect(PurpleVGiftMessage giftMsg, String msgId, boolean priority, String ts) {
        // The effect is dropped silently without an effect view, without a session, or when the
        // session is not active.
        if (giftEffectView == null || giftMsg == null || giftSession == null || !giftSession.isPvActive()) return;
        PurpleVGift gift = findGiftById(giftMsg.getGiftId());
        // An unknown id starts a rate-gated metadata refresh, but this message is still enqueued
        // with the lookup result as it stands. The refresh only affects later lookups.
        if (gift == null) {
            refreshUnknownGift(giftMsg.getGiftId());
        }
        giftEffectView.enqueueGift(gift, giftMsg, msgId, priority, ts, giftMaterialCache, resolveEffectPageState());
    }


    /**
     * Resets the rate gate, so the next unknown gift can trigger a refresh at once.
     */
    private void clearGiftEffects() {
        if (giftEffectView != null) {
            giftEffectView.resume();
        }
        cooldownTimer.reset();
    }

    /**
     * Refresh gift metadata when an unknown giftId arrives, gated by the rate gate.
     * The returned gift list replaces the session's gifts and the panel state.
     */
    private void refreshUnknownGift(String giftId) {
        // Only special sessions with a non-empty id refresh metadata.
        if (TextUtils.isEmpty(giftId) || liveSession == null || !liveSession.isSpecial()) return;
        // A null ticket means a refresh is already in flight or the gate is throttling; nothing is
        // requested then.
        PurpleVRateGate.Ticket ticket = cooldownTimer.tryAcquire(SystemClock.elapsedRealtime());
        if (ticket == null) {
            WdzbLog.info("[PurpleVGiftMaterial] unknown gift metadata refresh skipped: giftId="
                    + giftId + ", reason=in-flight-or-throttled");
            return;
        }
        // The session is captured at request time; the callback checks it against the current
        // liveSession rather than trusting whatever is current when the reply arrives.
        final LiveSource source = liveSession;
        WdzbLog.info("[PurpleVGiftMaterial] unknown gift metadata refresh requested: giftId="
                + giftId + ", liveId=" + source.getLiveId());
        giftQueue.loadGiftList(source, new PurpleGiftService.GiftListCallback() {
            @Override
            public void onGifts(final List<PurpleVGift> gifts) {
                // Results are posted to uiHandler, so session fields change only on the handler's
                // thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // isRefreshStillValid releases the ticket before any other check. The rate
                        // gate is therefore freed even when the result is thrown away.
                        if (!isRefreshStillValid(ticket, source)) return;
                        List<PurpleVGift> validGifts = filterValidGifts(gifts);
                        if (validGifts.isEmpty() || giftSession == null) {
                            WdzbLog.error("[PurpleVGiftMaterial] unknown gift metadata refresh empty: giftId="
                                    + giftId + ", liveId=" + source.getLiveId());
                            return;
                        }

                        // Only the gift list is replaced. The validity and active flags,
                        // membership and balance are carried over from the current session.
                        GiftSnapshot refreshedSession = new GiftSnapshot(
                                giftSession.isPvValid(),
                                giftSession.isPvActive(),
                                giftSession.getMembership(),
                                validGifts,
                                giftSession.getBalance());
                        // The session must be assigned first, because the panel state, sender
                        // helper, material predownload and dialog are all derived from it.
                        giftSession = refreshedSession;
                        giftPanelState = PurpleVGiftPanelState.fromSession(refreshedSession);
                        giftPanelHelper = createGiftSessionState(refreshedSession);
                        predownloadGiftMaterials(refreshedSession);
                        updateLotteryEntryVisibility();
                        if (giftPanelDialog != null) {
                            giftPanelDialog.setPanelState(giftPanelState);
                        }

                        WdzbLog.info("[PurpleVGiftMaterial] unknown gift metadata refresh succeeded: giftId="
                                + giftId + ", resolved=" + (findGiftById(giftId) != null)
                                + ", giftCount=" + validGifts.size());
                    }
                });
            }

            @Override
            public void onError(final String error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isRefreshStillValid(ticket, source)) return;
                        WdzbLog.error("[PurpleVGiftMaterial] unknown gift metadata refresh failed: giftId="
                                + giftId + ", error=" + error);
                    }
                });
            }
        });
    }

    private boolean isRefreshStillValid(PurpleVRateGate.Ticket ticket, LiveSource source) {
        // If the gate rejects the ticket, the result is dropped. This check runs first so the
        // release always happens.
        if (!cooldownTimer.release(ticket)) return false;
        // The live id is compared so that gifts loaded for one room are never applied after
        // switching to another.
        return isAdded() && getView() != null && liveSession != null
                && source.getLiveId().equals(liveSession.getLiveId());
    }

    @Nullable
    private PurpleVGift findGiftById(String giftId) {
        if (TextUtils.isEmpty(giftId) || giftSession == null) return null;
        // Null entries are skipped, each entry is asked through findById, and the first match in
        // list order wins.
        for (PurpleVGift gift : giftSession.getGifts()) {
            if (gift == null) continue;
            PurpleVGift matched = gift.findById(giftId);
            if (matched != null) return matched;
        }
        return null;
    }

    /**
     * Derive the effect-page state in this order: live end, replay, background, hidden,
     * landscape, mini window, product explanation, clear screen, otherwise primary.
     */
    private PurpleVGiftEffectPageState resolveEffectPageState() {
        // The first matching state wins. An ended live is reported INVISIBLE before replay or any
        // page-level state is considered.
        LiveIndexBean indexModel = LiveRoomState.getInstance().getIndexData().getValue();
        if (indexModel != null && indexModel.getLiveInfo() != null && indexModel.getLiveInfo().isLiveEnd()) {
            return PurpleVGiftEffectPageState.INVISIBLE;
        }
        if (LiveRoomState.getInstance().isActiveStatus()) return PurpleVGiftEffectPageState.REPLAY;
        if (!isResumed) return PurpleVGiftEffectPageState.BACKGROUND;
        if (!isVisible()) return PurpleVGiftEffectPageState.INVISIBLE;
        if (horizontalSurfaceView != null && horizontalSurfaceView.getVisibility() == View.VISIBLE) {
            return PurpleVGiftEffectPageState.LANDSCAPE;
        }
        if (LiveFloatUtil.getInstance().isShowing()) return PurpleVGiftEffectPageState.MINI_WINDOW;
        if (goodsExplaining) return PurpleVGiftEffectPageState.PRODUCT_EXPLAIN;
        // Only an explicit TRUE counts as loading; a null value falls through to PRIMARY.
        if (Boolean.TRUE.equals(LiveRoomState.getInstance().getLoadingData().getValue())) {
            return PurpleVGiftEffectPageState.CLEAR_SCREEN;
        }
        return PurpleVGiftEffectPageState.PRIMARY;
    }

    private PurpleVGiftMessage parseGiftMessage(WDMsg msg) {
        PurpleVGiftMessage parsed = null;
        try {
            // A parse failure leaves parsed null. mergeGiftMessage then receives the raw message
            // together with null.
            parsed = JSON.parseObject(msg.getContent(), PurpleVGiftMessage.class);
        } catch (Exception ignore) {
        }
        return PurpleVCommentConverter.mergeGiftMessage(msg, parsed);
    }

    /**
     * Show enter-room tip.
     */
    private void showEnterRoomTip(String content) {
        showEnterRoomBubble(content, false, "", true);
    }

    private void showEnterRoomBubble(String content, boolean isViewer,
                                     String parsedMemberType, boolean fromWs) {
        // Cancel the old queue task and invalidate old callbacks with a new generation.
        final int seq=++this.enterRoomSeq;
        if (enterRoomHideTask != null) {
            uiHandler.removeCallbacks(enterRoomHideTask);
        }
        // Stops any running enter or exit animation before the new one starts. A late end callback
        // from the old one is ignored by the generation check.
        bottomContainer.clearAnimation();

        PurpleVBadgeRenderer.BadgeInfo badgeInfo
                = PurpleVBadgeRenderer.createPurpleVBadgeInfo(isViewer, parsedMemberType, fromWs);
        final boolean isPurpleV= badgeInfo.isPurpleV();

        bottomContainer.setBackgroundResource(isPurpleV ?
                R.drawable.wdb_live_purple_v_in_room_bg : R.drawable.wdb_live_in_room_bg);
        titleText.setText(isPurpleV?highlightEnterRoomText(content):content);

        if (coverImage != null && badgeInfo.isPurpleV()) {
            coverImage.setVisibility(View.VISIBLE);
            if (badgeInfo.isPurpleVWithoutLabel()) {
                coverImage.setImageResource(R.drawable.wdb_live_purple_v_badge);
            } else {
                coverImage.load(badgeInfo.getLabel());
            }
        } else if(coverImage!=null){
            coverImage.setVisibility(View.GONE);
        }

        // The bubble is made visible before the activity check. With no activity it shows without
        // animation and with no hide task, staying until the next show or cancel.
        bottomContainer.setVisibility(View.VISIBLE);
        if (getActivity() == null) return;
        Animation enterAnim = AnimationUtils.loadAnimation(
                getActivity(), R.anim.wdb_live_in_room_enter);
        bottomContainer.startAnimation(enterAnim);

        // After the visible hold duration, play the exit animation.
        enterRoomHideTask = () -> hideEnterRoomBubble(seq);
        // The 2500 ms hold is counted from the start of the enter animation, so it includes the
        // enter animation's own duration.
        uiHandler.postDelayed(enterRoomHideTask, 2500L);
    }

    /**
     * Play the exit animation and hide the bubble when it ends.
     */
    private void hideEnterRoomBubble(int seq) {
        // The generation and attachment are checked here and again when the exit animation ends,
        // since either can change in between.
        if (seq != enterRoomSeq || !isViewAttached()) return;
        if (getActivity() == null) return;

        Animation exitAnim = AnimationUtils.loadAnimation(
                getActivity(), R.anim.wdb_live_in_room_exit);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (seq != enterRoomSeq || !isViewAttached()) return;
                // INVISIBLE rather than GONE keeps the bubble's layout space reserved.
                bottomContainer.setVisibility(View.INVISIBLE);
                bottomContainer.clearAnimation();
            }
        });
        bottomContainer.startAnimation(exitAnim);
    }

    private CharSequence highlightEnterRoomText(String content) {
        final SpannableString spannable = new SpannableString(content);
        final String marker = "\u8fdb\u5165\u76f4\u64ad\u95f4";
        final int markerStart = content.lastIndexOf(marker);
        // A result of -1 (marker absent) or 0 (nothing before it) returns the text without spans.
        // lastIndexOf is used so that a name containing the marker still splits at the final
        // occurrence. For example, a 5-character name followed by the marker dims 0..5 and paints
        // the rest white.
        if (markerStart <= 0) return spannable;
        spannable.setSpan(
                new ForegroundColorSpan(Color.parseColor("#CCFFFFFF")),
                0,
                markerStart,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(Color.WHITE),
                markerStart,
                content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private void showShareFollowNotice(@Nullable String text, int fontResId) {
        addShareFollowNotice(text, fontResId, false, "", true);
    }

    private void addShareFollowNotice(@Nullable String text, int fontResId,
                                      boolean isViewer, String parsingMemberType, boolean isShare) {
        if (followNoticeView == null) return;
        CommentBean item = CommentBean.createShareFollowNotice(text, fontResId, isViewer, parsingMemberType);
        item.setMergedNotice(isShare);
        followNoticeView.showNotice(item);
    }

    private void clearShareFollowNotices() {
        if (followNoticeView != null) followNoticeView.hideNotice();
    }

    /**
     * Hide the enter-room bubble immediately and invalidate hide callbacks.
     */
    private void cancelEnterRoomBubble() {
        enterRoomSeq++;  // Invalidate old hide callbacks with a new timeline.
        if (enterRoomHideTask != null) {
            uiHandler.removeCallbacks(enterRoomHideTask);
        }
        bottomContainer.clearAnimation();
        bottomContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Whether the fragment is still attached with a view; delayed bubble callbacks may run after it detaches.
     */
    private boolean isViewAttached() {
        return isAdded() && getView() != null && !isDetached() && !isRemoving();
    }

    private void showTopMessage(final WDMsg msg) {
        Log.e("topMsg","mLocalMsgTopTime--"+lastLikeTime);
        Log.e("topMsg","mExpireMsgTopTime--"+durationMillis);
        // Only type 100 pins a message. A null message or any other type hides the pin and resets
        // its state.
        if(msg!=null&&msg.getType()==100){
            // roomId keeps the pinned message id so that withdrawing that id also hides the pin.
            lastLikeTime = System.currentTimeMillis();
            durationMillis = msg.getExpireTime();
            roomId = msg.getMsgId();
            if(!(Boolean) LiveRoomState.getInstance().getLoadingData().getValue() && !goodsExplaining){
                inputLayout.setVisibility(View.VISIBLE);
            }else{
                inputLayout.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(msg.getFromHeadUrl())) {
                liveMsgTopAvatar.load(msg.getFromHeadUrl());
            }
            liveMsgTopName.setText(msg.getFromUserName());
            if(!TextUtils.isEmpty(msg.getContent())) {
                JSONObject jsonObj = JSON.parseObject(msg.getContent());
                if (jsonObj != null) {
                    String content = jsonObj.getString("text");
                    if(TextUtils.isEmpty(content)){
                        content = "";
                    }

                    final String mention = msg.getToUserName();
                    if(!TextUtils.isEmpty(mention)){
                        // For example, a 3-character mention gives a 5-character prefix, and only
                        // those 5 characters are tinted.
                        final String prefix = "@" + mention + "\uff1a";
                        final SpannableString spannable =
                                new SpannableString(prefix + content);
                        spannable.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#FFD0A0")),
                                0,
                                prefix.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        countdownText.setText(spannable);
                    }else{
                        countdownText.setText(content);
                    }
                }
            }
            LiveTracker.trackTopCommentExposure();
            // Posts refreshTask 1 s later; hideTopMessage removes it again.
            scheduleTopMessageHide();
            // The listener is replaced on every pin, so the dialog always receives the latest
            // pinned message.
            inputLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    if(context==null){
                        return;
                    }
                    CancelTopDialog cancelTopDialog = new CancelTopDialog(context, msg);
                    cancelTopDialog.show();
                }
            });
        } else {
            hideTopMessage();
        }
    }

    private void handleCommentWithdraw(WDCommentWithdrawMsg withdrawMsg) {
        try {
            // A null message or empty id list is ignored. Because the catch sits outside the loop,
            // a failure stops the remaining ids as well.
            if (withdrawMsg == null || withdrawMsg.getWithdrawMsgIds().isEmpty()) {
                Log.i("commentWithdraw", "ignore invalid withdraw msg");
                return;
            }
            for (String msgId : withdrawMsg.getWithdrawMsgIds()) {
                if (TextUtils.isEmpty(msgId)) {
                    continue;
                }
                // The index stays -1 without an adapter, and the id is then logged as not found.
                int removeIndex = -1;
                if (commentAdapter != null) {
                    removeIndex = commentAdapter.removeCommentByMsgId(msgId);
                }
                // Withdrawing the pinned message also hides the pin, even if it was not found in
                // the list.
                if (msgId.equals(roomId)) {
                    hideTopMessage();
                }
                if (removeIndex < 0) {
                    Log.i("commentWithdraw", "local comment not found, msgId=" + msgId);
                }
            }
        } catch (Throwable ignored) {
            Log.i("commentWithdraw", "handle failed: " + ignored.getMessage());
        }
    }

    private void hideTopMessage(){
        try {
            if(inputLayout!=null){
                inputLayout.setVisibility(View.GONE);
            }
            if(uiHandler!=null){
                uiHandler.removeCallbacks(refreshTask);
            }
        } catch (Throwable ignored) {
            Log.i("commentWithdraw", "hide top comment failed: " + ignored.getMessage());
        } finally {
            // The fields are reset in finally so that expireTopMessage never acts on stale times,
            // even if a view call threw.
            lastLikeTime = 0;
            durationMillis = 0;
            roomId = null;
        }
    }

    private boolean expireTopMessage() {
        // A pin expires only when one is active and its expiry exceeds 1000 ms. For example, with
        // an expiry of 30000 it hides at the first check 30 s or more after pinning.
        if (lastLikeTime > 0 & durationMillis > 1 * 1000){
            long currentExpireTime = System.currentTimeMillis() - lastLikeTime;
            Log.e("topMsg", "currentExpireTime--" + currentExpireTime);
            if (currentExpireTime>=durationMillis){
                hideTopMessage();
                return true;
            }
        }
        return false;
    }

    private void scheduleTopMessageHide() {
        // The no-argument Handler binds to the calling thread's Looper.
        if(uiHandler==null){
            uiHandler = new Handler();
        }
        uiHandler.postDelayed(refreshTask, 1000);
    }



}
