package com.jalnelix.android.wdb.melrelor.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.model.BuyingMessage;
import com.jalnelix.android.wdb.melrelor.bean.model.CommentInputState;
import com.jalnelix.android.wdb.melrelor.bean.model.WDActivityMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDAwardInfoMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDAwardMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDCommentWithdrawMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDNoticeMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDNumMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDRedPacketEndMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDRedPacketNewMsg;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveHisCommentListDO;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryController;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryResultState;
import com.jalnelix.android.wdb.melrelor.purple.EchoTracker;
import com.jalnelix.android.wdb.melrelor.purple.GiftSnapshot;
import com.jalnelix.android.wdb.melrelor.purple.PurpleGiftService;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftPanelState;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftSender;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVRateGate;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleCoordinator;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleViewingState;
import com.jalnelix.android.wdb.melrelor.widget.GoodsOnScreenLayout;
import com.jalnelix.android.wdb.melrelor.widget.LiveBuyingMsgLayout;
import com.jalnelix.android.wdb.melrelor.widget.MarqueTextView;
import com.jalnelix.android.wdb.melrelor.widget.TweetView;
import java.util.ArrayList;

import melrelor.adapter2.CommentAdapter;
import melrelor.admin.LiveDialogController;
import melrelor.admin.LiveRoomState;
import melrelor.core.LiveStatusHolder;
import melrelor.admin.LiveTracker;
import melrelor.admin.MessageListener;
import melrelor.admin.WdzbLog;
import melrelor.dedup.LiveRoomViewModel;

/**
 * Live room overlay fragment that shows comments, notices, goods, lottery and red packet state,
 * driven by messageListener callbacks. Almost every handler returns early while LiveRoomState
 * reports active status.
 */
public class LiveFragment extends UTFragment implements View.OnClickListener {

    private static final String upgradeHintText = "[送出了特效，可升级版本后查看]";
    private static int defaultDelayMillis = 4000;

    private melrelor.api4.ApiCallback<LiveHisCommentListDO> commentHistory;
    private LiveRoomViewModel chatPresenter;
    private Runnable hideNoticeTask;
    private LinearLayout bottomContainer;
    private LiveBuyingMsgLayout buyingMsgLayout;
    private SubtitleCoordinator subtitleController;
    private TextView statusText;
    private View noticeView;
    private MarqueTextView noticeText;
    private View rootView;
    private LinearLayout rankLayout;
    private TextView rankText;
    private LotteryController lotteryManager;
    private RelativeLayout redPacketLayout;
    private GoodsOnScreenLayout goodsOnScreenLayout;
    private LinearLayout boostEntranceLayout;
    private PurpleVGiftSender giftPanelHelper;
    private boolean goodsDialogShowing;
    private WDLoadingLayout loadingLayout;
    private TextView shopNameText;
    private TextView viewCountText;
    private View contentView;
    private View actionView;
    private TweetView tweetView;
    private ViewGroup rootContainer;
    private CommentAdapter commentAdapter;
    boolean isLoaded = false;
    private CommentInputState liveCache = CommentInputState.empty();
    private boolean dialogShowing = false;
    private int platformType = 0;
    /**
     * Counts are not throttled by time here; see lastActivityTime for the focus guide window.
     */
    private int enterRoomSeq = 0;
    private boolean awardPending = false;
    /**
     * Start of the 60 s window for the focus guide. Starting at 0 lets the first onEnd pass the
     * check at once.
     */
    private long lastActivityTime = 0L;
    private Handler uiHandler = new Handler();
    private GiftSnapshot giftSession = GiftSnapshot.empty();
    /**
     * Built from an empty snapshot so the panel state is never null before a real session arrives.
     */
    private PurpleVGiftPanelState giftPanelState = PurpleVGiftPanelState.fromSession(GiftSnapshot.empty());
    /**
     * Both timers use a 10000 ms (10 s) window.
     */
    private EchoTracker countdownTimer = new EchoTracker("", 10000L);
    private final PurpleVRateGate cooldownTimer = new PurpleVRateGate(10000L);
    private PurpleGiftService giftQueue = new PurpleGiftService();
    private boolean autoScroll = true;
    private boolean isResumed = false;
    private boolean goodsExplaining = false;
    private long lastRefreshTime = 0L;
    private long lastIdleCheckTime = 0L;

    /**
     * Message callbacks for this room. Handlers that touch views assume the views are already
     * bound.
     */
    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onMsg(WDMsg msg) {
            // Subtitles are dropped when the controller is not set up yet, so early messages are
            // not replayed.
            if (LiveRoomState.getInstance().isActiveStatus() || subtitleController == null) {
                return;
            }
            subtitleController.onMessage(msg);
            renderSubtitle();
            scheduleSubtitleHide();
        }

        @Override
        public void onMsgList(ArrayList<WDMsg> list) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            if(commentAdapter == null){
                return;
            }
            // Gift messages are filtered out before the list is turned into comment rows. A null
            // conversion result adds nothing.
            ArrayList<WDMsg> filteredMsgList = filterGiftMessages(list);

            ArrayList<CommentBean> commentBeanList = LiveRoomState.getInstance().convertToComments(filteredMsgList);
            if (commentBeanList != null) {
                commentAdapter.addComments(commentBeanList);
            }
        }

        @Override
        public void onGoods(LiveGoodsBean goodsBean) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            // Drops goods pushed for another room. The room id matches by substring, and the check
            // is skipped when either id is empty.
            if (goodsBean != null && !TextUtils.isEmpty(goodsBean.getRoomId())
                    && !TextUtils.isEmpty(liveId) && !goodsBean.getRoomId().contains(liveId)) {
                return;
            }

            // The dialog is shown only when the fragment is visible, not explaining goods and not
            // in landscape. The goods is stored only when it is shown.
            if (!isVisible()) return;
            //讲解中不需要显示商品
            if (goodsExplaining) return;
            WDBLivePullActivity mActivity = (WDBLivePullActivity) getActivity();
            if (mActivity == null || mActivity.isLiveLandScape()) return;

            LiveRoomState.getInstance().setGoods(goodsBean);
            LiveDialogController.getInstance().showGoodsDialog(getActivity().getSupportFragmentManager(), goodsBean);
        }


        @Override
        public void onCoupon(LiveCouponBean liveCouponBean) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }

            // Same room filter as onGoods, also by substring.
            if (liveCouponBean != null && !TextUtils.isEmpty(liveCouponBean.getRoomId())
                    && !TextUtils.isEmpty(liveId) && !liveCouponBean.getRoomId().contains(liveId)) {
                return;
            }

            if (!isVisible()) return;
            //讲解中不需要显示商品
            if (goodsExplaining) return;
            WDBLivePullActivity mActivity = (WDBLivePullActivity) getActivity();
            if (mActivity == null || mActivity.isLiveLandScape()) return;

            LiveRoomState.getInstance().setLiveCoupon(liveCouponBean);
            LiveDialogController.getInstance().showCouponFullDialog(getActivity().getSupportFragmentManager(), liveCouponBean);
        }

        @Override
        public void onTextWithCount(String content, int count) {
            // Plain text notices go through the flagged path with no follow button, an empty
            // package id and the coupon flag set.
            notifyWithFlags(content, count, false, "", true);
        }

        @Override
        public void notifyWithFlags(String content, int count, boolean showFollowBtn, String packageId, boolean coupon) {
            if(LiveRoomState.getInstance().isActiveStatus()){
                clearShareFollowNotices();
                return;
            }

            // The loading LiveData itself must exist before its value is read below.
            if (chatPresenter == null || LiveRoomState.getInstance().getLoadingData() == null) {
                return;
            }
            // While loading, pending notices are cleared and the bottom bar is hidden. INVISIBLE
            // keeps its layout space.
            if(LiveRoomState.getInstance().getLoadingData().getValue()){
                clearShareFollowNotices();
                bottomContainer.setVisibility(View.INVISIBLE);
                return;
            }

            // The empty-content check comes after the loading check, so loading still clears
            // notices even for empty content.
            if (TextUtils.isEmpty(content)) return;
            if(goodsExplaining){
                clearShareFollowNotices();
                bottomContainer.setVisibility(View.INVISIBLE);
                return;
            }
            // Count 5 shows the enter-room bubble, and 7 or 8 queue a share or follow notice. Any
            // other count is ignored.
            if(count == 5){
                showEnterRoomBubble(content, showFollowBtn, packageId, coupon);
            }else if(count == 7 || count == 8){
                addShareFollowNotice(content,count,showFollowBtn,packageId,coupon);
            }
        }

        @Override
        public void onReset() {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            // On reconnect the live info is synced again. On cancel the hosting activity is
            // closed.
            LiveDialogController.getInstance().showWithListener(getActivity(), new LiveDialogController.ReconnectListener() {
                @Override
                public void onReconnect() {
                    syncLiveInfo();
                }

                @Override
                public void onCancel() {
                    getActivity().finish();
                }
            });
        }

        @Override
        public void onText(String status) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            // The status is stored globally before the subtitle state changes.
            LiveStatusHolder.getInstance().updateStatus(status);
            if (subtitleController != null) {
                if ("2".equals(status)) {
                    subtitleController.applyViewingState(SubtitleViewingState.CLEARED);
                    renderSubtitle();
                } else if ("1".equals(status)) {
                    // Status "1" only lifts the cleared state and does not re-render. The next
                    // subtitle message draws it.
                    subtitleController.removeViewingState(SubtitleViewingState.CLEARED);
                } else if ("3".equals(status)) {
                    subtitleController.applyViewingState(SubtitleViewingState.TERMINATED);
                    renderSubtitle();
                }
            }
            // Runs after the subtitle shows the terminated state.
            if ("3".equals(status)) {
                handleLiveTerminated();
            }
        }

        @Override
        public void onNotice(WDNoticeMsg msg) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            // Status 1 with empty text keeps the old text and visibility. Statuses other than 0
            // and 1 are ignored.
            if (msg.getStatus() == 1) {
                if (!TextUtils.isEmpty(msg.getText())) {
                    noticeText.setText(msg.getText());
                    // The notice is shown only when not loading and not explaining. The spacer
                    // view always follows the notice view.
                    if(!(Boolean) LiveRoomState.getInstance().getLoadingData().getValue() && !goodsExplaining){
                        noticeView.setVisibility(View.VISIBLE);
                        if(rootView.findViewById(R.id.video_notice_view_space) != null){
                            rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.VISIBLE);
                        }
                    }else{
                        noticeView.setVisibility(View.GONE);
                        if(rootView.findViewById(R.id.video_notice_view_space) != null){
                            rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                        }
                    }
                }
            } else if (msg.getStatus() == 0) {
                noticeView.setVisibility(View.GONE);
                if(rootView.findViewById(R.id.video_notice_view_space) != null){
                    rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                }
                noticeText.setText("");
            }
        }

        @Override
        public void onGoodsRemoved(LiveGoodsBean data) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }

            // While the goods dialog is open, the on-screen goods is hidden and this remove or
            // select is dropped, not applied later.
            if (goodsDialogShowing) {
                if (goodsOnScreenLayout != null) goodsOnScreenLayout.hide();
                return;
            }
            // Operate 0 removes the item by id and 1 marks it selected. Other values do nothing.
            if (data.getOperate() == 0) {
                if (goodsOnScreenLayout != null) {
                    goodsOnScreenLayout.removeGoodsById(data.getItemId());
                }

            } else if (data.getOperate() == 1) {
                if (goodsOnScreenLayout != null) {
                    goodsOnScreenLayout.setSelectedGoods(data,LiveRoomState.getInstance().getLoadingData().getValue());
                }
            }
        }

        @Override
        public void onCountChanged(int count) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }

            //0 为未禁言 1为禁言
            if (count == 0) {
                boostEntranceLayout.setVisibility(View.GONE);
                LiveRoomState.getInstance().setMuted(false);
            } else if (count == 1) {
                LiveRoomState.getInstance().setMuted(true);
                // Muted state is stored even while explaining. The entry stays hidden during
                // loading, but exposure is still tracked.
                if(!goodsExplaining){
                    boostEntranceLayout.setVisibility(LiveRoomState.getInstance().getLoadingData().getValue() ? View.GONE : View.VISIBLE);
                    LiveTracker.trackLiveExposure(LiveRoomState.getInstance(), boostEntranceLayout, "boost_entrance");
                }
            }
        }

        @Override
        public void onEnd() {
            if (LiveRoomState.getInstance().isActiveStatus() || goodsExplaining) {
                return;
            }
            if((Boolean) LiveRoomState.getInstance().getJoinData().getValue()){
                return;
            }
            // Shows the focus guide at most once per 1000 * 60 = 60000 ms, and only for users who
            // have not joined.
            if((System.currentTimeMillis() - lastActivityTime) <= (1000 * 60)){
                return;
            }
            showFocusGuide(LiveRoomState.getInstance().getIndexData().getValue().getShopInfo().getShopLogo(), LiveRoomState.getInstance().getIndexData().getValue().getShopInfo().getShopName());
            lastActivityTime = System.currentTimeMillis();
        }

        @Override
        public void onNum(WDNumMsg msg) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            if(msg == null ){
                return;
            }
            Log.i("WDNumMsg",""+msg.toString());
            // Each count message pushes the hide deadline back to 30 s (30000 ms) from now.
            loadingLayout.removeCallbacks(hideNoticeTask);
            long delayMillis = 1000 * 30;
            loadingLayout.postDelayed(hideNoticeTask,delayMillis);
            if(LiveRoomState.getInstance() == null || LiveRoomState.getInstance().getLikeData().getValue() == null){
            }else if(LiveRoomState.getInstance().getLikeData().getValue().pv <= msg.getPv()){
                LiveRoomState.getInstance().getLikeData().getValue().pv = msg.getPv();
                viewCountText.setText(msg.getPvStr() + "观看");
            }
            if (chatPresenter == null || LiveRoomState.getInstance().getLikeData().getValue() == null) {
            }else if(LiveRoomState.getInstance().getLikeData().getValue().like <= msg.getLike()){
                LiveRoomState.getInstance().getLikeData().getValue().like = msg.getLike();
                tweetView.setTweetText(msg.getLikeStr(),msg.getLike());
            }
        }

        @Override
        public void onActivityMsg(WDActivityMsg msg) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            if(msg == null ){
                return;
            }
            if(!TextUtils.isEmpty(msg.getRankName())){
                // The rank text is set and fullscreen is turned on even when the layout stays
                // hidden during loading or explaining.
                LiveRoomState.getInstance().setPageIndex(msg.getRankType());
                if(!LiveRoomState.getInstance().getLoadingData().getValue() && !goodsExplaining){
                        rankLayout.setVisibility(View.VISIBLE);
                        rankText.setText(msg.getRankName());
                        LiveRoomState.getInstance().setFullscreen(true);
                }else{
                    rankLayout.setVisibility(View.GONE);
                    rankText.setText(msg.getRankName());
                    LiveRoomState.getInstance().setFullscreen(true);
                }
            }else{
                rankLayout.setVisibility(View.GONE);
                LiveRoomState.getInstance().setFullscreen(false);
            }
        }


        @Override
        public void onAward(WDAwardMsg msg) {
            if (msg == null) {
                return;
            }
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            // Unlike goods, the award live id must equal liveId exactly. The check is skipped when
            // either id is empty.
            if(msg != null && !TextUtils.isEmpty(msg.getLiveId())
                    && !TextUtils.isEmpty(liveId) && !msg.getLiveId().equals(liveId)){
                return;
            }
            if (!isVisible()) return;
            if (goodsExplaining) return;
            WDBLivePullActivity mActivity = (WDBLivePullActivity) getActivity();
            if (mActivity == null || mActivity.isLiveLandScape()) return;
            FragmentManager currentFragmentManager = getFragmentManager();
            // A dialog committed after state save or on a destroyed manager throws
            // IllegalStateException, so the result is skipped.
            if (currentFragmentManager == null || currentFragmentManager.isStateSaved() || currentFragmentManager.isDestroyed()) {
                return;
            }
            LotteryResultState resultState = lotteryManager == null
                    ? LotteryResultState.hidden()
                    : lotteryManager.recordResult(
                        liveId,
                        msg.getLiveId(),
                        msg.getId(),
                        msg.getStatus(),
                        msg.getItemName(),
                        msg.getHeadImg(),
                        msg.getLink(),
                        false,
                        true,
                        false,
                        false);
            // Only results the lottery controller marks visible close this activity's other
            // dialogs and open the result dialog.
            if (!resultState.isVisible()) {
                return;
            }

            dismissDialogsForActivity(resultState.getActivityId());
            showResultDialog(resultState);
        }

        //抽奖入口
        @Override
        public void onAwardInfo(WDAwardInfoMsg msg) {
            WdzbLog.info("[Lottery] realtime entry message: liveId="
                + (msg == null ? "null" : msg.getLiveId())
                + ", activityId=" + (msg == null ? "null" : msg.getId())
                + ", status=" + (msg == null ? "null" : msg.getStatus())
                + ", awardTime=" + (msg == null ? "null" : msg.getLatestAwardTime()));
            if (lotteryManager != null) {
                // The request id is bumped first, even for a null message.
                lotteryManager.bumpRequestId();
            }
            if (msg == null) {
                // A null message resets the entry to status 0 with award time 0.
                refreshEntryState(0, 0L);
                return;
            }

            // This is 1 when a lottery dialog was already visible before this message, otherwise
            // 0.
            int requestId = lotteryManager == null ? 0 : lotteryManager.buildDialogState().isVisible() ? 1 : 0;
            if (msg.getStatus() == 1) {
                handleActivityChanged(msg.getId());
            } else if (msg.getStatus() == 2 && lotteryManager != null
                    && (TextUtils.isEmpty(msg.getLiveId())
                    || TextUtils.isEmpty(liveId)
                    || liveId.equals(msg.getLiveId()))
                    && lotteryManager.dismissActivity(msg.getId())) {
                dismissDialogsForActivity(msg.getId());
            }
            // The entry is flagged for refresh only when a dialog was visible and the activity has
            // not ended.
            renderEntry(msg.getLiveId(), msg.getId(), msg.getStatus(), msg.getLatestAwardTime(), requestId != 0 && msg.getStatus() != 2);
            // Award info is stored only for active (status 1) messages, after the entry is
            // rendered.
            if (msg.getStatus() == 1) {
                LiveRoomState.getInstance().setAwardInfo(msg);
            }
        }

        //红包抽奖
        @Override
        public void onRedPacketNew(WDRedPacketNewMsg msg) {
            if (msg == null) return;
            // Clears every pending callback on uiHandler, including an earlier end-of-packet hide,
            // before the new packet is stored and drawn.
            uiHandler.removeCallbacks(cardTask);
            uiHandler.removeCallbacks(bannerTask);
            uiHandler.removeCallbacksAndMessages(null);
            LiveRoomState.getInstance().setRedPacket(msg);
            LiveRoomState.getInstance().getBadgeData().setValue(msg.getStatus());
            updateRedPacketView(msg);
        }
        //红包抽奖结束
        @Override
        public void onRedPacketEnd(WDRedPacketEndMsg msg) {
            if (msg == null) return;
            uiHandler.removeCallbacks(bannerTask);
            final WDRedPacketNewMsg newMsg = LiveRoomState.getInstance().getRedPacket();
            // An end that matches the stored packet by id updates that packet. Otherwise a record
            // with status 2 is built from the end message alone.
            boolean isEqualsNew = newMsg != null && msg.getHongbaoId() != null && msg.getHongbaoId().equals(newMsg.getHongbaoId());
            if (isEqualsNew) {
                // Status 999 is kept as it is. Any other status becomes 2.
                if(newMsg.getStatus() != 999){
                    newMsg.setStatus(2);
                }
                LiveRoomState.getInstance().getBadgeData().setValue(newMsg.getStatus());
                LiveRoomState.getInstance().setRedPacket(newMsg);

            } else {
                WDRedPacketNewMsg endMsg = new WDRedPacketNewMsg();
                endMsg.setHongbaoId(msg.getHongbaoId());
                endMsg.setStatus(2);
                endMsg.setWdId(msg.getWdId());
                endMsg.setEndTime(msg.getEndTime());
                endMsg.setStartTime(msg.getStartTime());
                LiveRoomState.getInstance().getBadgeData().setValue(endMsg.getStatus());
                LiveRoomState.getInstance().setRedPacket(endMsg);

            }
            // After 1000 * 60 = 60000 ms the entry is hidden, but only if the badge still reads 2.
            uiHandler.postDelayed(bannerTask,1000 * 60);
        }
        @Override
        public void onMsgAppended(WDMsg msg) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            showTopMessage(msg);
        }

        @Override
        public void onMsgModel(BuyingMessage msg) {
            if (msg == null) return;
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            // Boolean.TRUE.equals treats a null loading value as not loading.
            if(Boolean.TRUE.equals(LiveRoomState.getInstance().getLoadingData().getValue())){
                return;
            }
            if(goodsExplaining) return;
            if (buyingMsgLayout != null) {
                buyingMsgLayout.enqueueNormal(msg);
            }
        }

        @Override
        public void onCommentWithdraw(final WDCommentWithdrawMsg msg) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            handleCommentWithdraw(msg);
        }

        @Override
        public void onStart() {
        }

    };

    // Hides the red packet entry once the ended red packet is still shown
    private Runnable bannerTask = new Runnable() {
        @Override
        public synchronized void run() {
            if (LiveRoomState.getInstance().getBadgeData().getValue() != null
                    && LiveRoomState.getInstance().getBadgeData().getValue() == 2) {
                uiHandler.removeCallbacks(cardTask);
                redPacketLayout.setVisibility(View.GONE);
                LiveRoomState.getInstance().setNotified(false);
                LiveRoomState.getInstance().setRedPacket((WDRedPacketNewMsg) null);
            }
        }
    };

    private Runnable cardTask = new Runnable() {
        @Override
        public synchronized void run() {
            // With no stored packet, the entry is hidden and the notified flag is reset. Otherwise
            // the entry is redrawn from the stored packet.
            WDRedPacketNewMsg msg = LiveRoomState.getInstance().getRedPacket();
            if(msg == null){
                LiveRoomState.getInstance().setNotified(false);
                redPacketLayout.setVisibility(View.GONE);
                return;
            }
            updateRedPacketView(msg);
        }
    };

    private Runnable lotteryRefreshTask = new Runnable() {
        @Override
        public synchronized void run() {
            if (lotteryManager != null) {
                applyEntryState(lotteryManager.getEntryState());
            }
        }
    };

    private Runnable topMessageTask = new Runnable() {
        @Override
        public synchronized void run() {
            isViewAttached();
            expireTopMessage();
        }
    };

    private Runnable focusGuideTask = new Runnable() {
        @Override
        public synchronized void run() {
            // Only users who have not joined see the guide. The time is reset before the shop info
            // checks, so onEnd's 60 s window restarts even when the guide is not shown.
            if (!(Boolean) LiveRoomState.getInstance().getJoinData().getValue()) {
                lastActivityTime = System.currentTimeMillis();
                MutableLiveData<LiveIndexBean> data = LiveRoomState.getInstance().getIndexData();
                if (data != null && data.getValue() != null && data.getValue().getShopInfo() != null
                        && data.getValue().getShopInfo().getShopLogo() != null
                        && data.getValue().getShopInfo().getShopName() != null) {
                    showFocusGuide(data.getValue().getShopInfo().getShopLogo(),
                            data.getValue().getShopInfo().getShopName());
                }
            }
        }
    };

    /**
     * Room filter for incoming goods, coupon, award and lottery messages. While empty, those id
     * checks are skipped.
     */
    public String liveId;

    public LiveFragment() {
        // Registers with the messager at construction, before any view exists.
        WDMessager.getInstance().register(this);
    }

}
