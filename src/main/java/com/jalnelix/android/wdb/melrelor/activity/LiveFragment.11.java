package com.jalnelix.android.wdb.melrelor.activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDTextMsg;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGift;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftBalance;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftBalanceSpec;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMaterialCache;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftPanelState;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftSendResult;
import com.jalnelix.android.wdb.melrelor.purple.GiftSendResult;
import com.jalnelix.android.wdb.melrelor.purple.GiftSnapshot;
import com.jalnelix.android.wdb.melrelor.purple.PurpleGiftService;
import com.jalnelix.android.wdb.melrelor.purple.LiveSource;
import com.jalnelix.android.wdb.melrelor.purple.EchoTracker;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftSender;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMatcher;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMessage;
import com.jalnelix.android.wdb.melrelor.widget.GoodsOnScreenLayout;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LiveFocusGuideDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.PurpleVGiftPanelDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.CommentManageDialog;
import com.jalnelix.login.WdLogin;
import java.util.HashMap;
import java.util.Map;

import melrelor.admin.LiveTracker;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveDialogController;
import melrelor.admin.LiveMsgManager;
import melrelor.admin.WdzbLog;
import melrelor.admin.LiveNavigator;

/**
 * 直播间播放界面
 */
public class LiveFragment extends UTFragment implements View.OnClickListener {
    public String liveId;
    private static final String GIFT_EFFECT_HINT = "送出了特效，可升级版本后查看";
    private ViewGroup rootContainer;
    boolean statusFlag;

    private static int hideDelayMs = 4000;
    private View noticeView;

    private Handler uiHandler;
    private EchoTracker countdownTimer;
    private LinearLayout footerLayout;
    private CommentManageDialog commentDialog;
    private ImageView closeIcon;

    private GoodsOnScreenLayout goodsOnScreenLayout;
    private LinearLayout boostEntranceLayout;
    private LiveFocusGuideDialog focusGuideDialog; // 关注引导弹窗
    // Purple V gift-panel host state.
    private PurpleVGiftPanelDialog giftPanelDialog;
    private PurpleVGiftSender giftPanelHelper;
    private PurpleVGiftMaterialCache giftMaterialCache;
    private PurpleGiftService giftQueue;
    private LiveSource liveSession;
    private GiftSnapshot giftSession;
    private PurpleVGiftPanelState giftPanelState;
    private int panelGeneration;

    /**
     * Showing a DialogFragment after the state has been saved throws, so the open is skipped
     * instead. It is also skipped while the session does not allow the panel.
     */
    private void showPurpleVGiftPanel() {
        if (getActivity() == null || getActivity().getSupportFragmentManager().isStateSaved()
                || giftPanelState == null || !giftPanelState.canOpenPanel()) {
            WdzbLog.info("[PurpleVGiftPanel] dialog open skipped: fragment state unavailable");
            return;
        }
        // After this fragment is recreated, the field can be null while a dialog with the tag is
        // still attached. Re-finding it keeps the next step from showing a second copy.
        restorePanelDialogReference();
        // If a dialog is already attached, it only receives the new state.
        if (giftPanelDialog != null && giftPanelDialog.isAdded()) {
            giftPanelDialog.setPanelState(giftPanelState);
            return;
        }
        giftPanelDialog = PurpleVGiftPanelDialog.newInstance(giftPanelState);
        bindPanelDialogListeners(giftPanelDialog);
        giftPanelDialog.show(getActivity().getSupportFragmentManager(), "PurpleVGiftPanelDialog");
    }

    private void restorePanelDialogReference() {
        if (getActivity() == null || giftPanelDialog != null) {
            return;
        }
        Fragment fragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag("PurpleVGiftPanelDialog");
        if (fragment instanceof PurpleVGiftPanelDialog) {
            giftPanelDialog = (PurpleVGiftPanelDialog) fragment;
            // The found dialog is bound to this fragment's send, capsule, dismiss and refresh
            // handlers.
            bindPanelDialogListeners(giftPanelDialog);
        }
    }

    private void bindPanelDialogListeners(PurpleVGiftPanelDialog dialog) {
        dialog.setGiftSendListener(new PurpleVGiftPanelDialog.OnGiftSendListener() {
            @Override
            public PurpleVGiftPanelState onGiftSend(PurpleVGiftPanelState.Item item) {
                return sendGift(item);
            }
        });
        dialog.setCapsuleClickListener(new PurpleVGiftPanelDialog.OnCapsuleClickListener() {
            @Override
            public void onCapsuleClick(PurpleVGiftBalanceSpec.BalanceItem item) {
                openSpecPurchase(item);
            }
        });
        dialog.setDismissListener(new PurpleVGiftPanelDialog.DismissListener() {
            @Override
            public void onDismiss(PurpleVGiftPanelDialog dismissedDialog) {
                // The field is cleared only for the same instance, so a late dismiss of an older
                // dialog cannot drop the current one.
                if (giftPanelDialog == dismissedDialog) {
                    giftPanelDialog = null;
                }
            }
        });
        dialog.setRefreshListener(new PurpleVGiftPanelDialog.ResumeRefreshListener() {
            @Override
            public void onResumeRefresh(PurpleVGiftPanelDialog resumeDialog) {
                refreshBalance(resumeDialog);
            }
        });
    }

    /**
     * 支付成功通过 WDMessager 通知直播间。
     * route=purpleClubPaySuccess
     */
    private void registerWDMessager() {
        try {
            WDMessager.getInstance().register(this);
            WdzbLog.info("[PurpleVPayment] WDMessager registered: route=purpleClubPaySuccess");
        } catch (Throwable e) {
            WdzbLog.error("[PurpleVPayment] WDMessager register failed: " + e.getMessage());
        }
    }

    private void unregisterWDMessager() {
        try {
            WDMessager.getInstance().unregister(this);
            WdzbLog.info("[PurpleVPayment] WDMessager unregistered: route=purpleClubPaySuccess");
        } catch (Throwable e) {
            WdzbLog.error("[PurpleVPayment] WDMessager unregister failed: " + e.getMessage());
        }
    }

    @WDSubscribe(
            route = "purpleClubPaySuccess",
            thread = ThreadMode.MAIN
    )
    public void onPurpleVPaymentMessage(WDMessage message) {
        // A null message or value yields an empty shop id, which handlePaymentSuccess ignores.
        Object pusher = message == null ? null : message.getValue();
        String shopId = parseShopId(pusher);
        WdzbLog.info("[PurpleVPayment] success message received: shopId=" + shopId);
        handlePaymentSuccess(new com.jalnelix.android.wdb.melrelor.purple.ShopIdEvent(shopId));
    }

    /**
     * 兼容 org.json.JSONObject、Map 与 JSON 字符串三种消息格式。
     */
    private String parseShopId(Object pusher) {
        // A Map tries "shopId" and then "shop_id". A string that starts with "{" is parsed as JSON
        // and read again, and a parse failure gives "". Any other string is taken as the shop id
        // itself.
        if (pusher instanceof org.json.JSONObject) {
            return ((org.json.JSONObject) pusher).optString("shopId");
        } else if (pusher instanceof Map) {
            Object v = ((Map<?, ?>) pusher).get("shopId");
            if (v == null) v = ((Map<?, ?>) pusher).get("shop_id");
            return v != null ? String.valueOf(v) : "";
        } else if (pusher instanceof String) {
            String s = (String) pusher;
            if (s.trim().startsWith("{")) {
                try {
                    return parseShopId(JSON.parseObject(s, Map.class));
                } catch (Exception ignored) {
                    return "";
                }
            }
            return s;
        }
        return "";
    }

    /**
     * 处理支付成功事件：重新拉取紫V状态并刷新。
     */
    private void handlePaymentSuccess(com.jalnelix.android.wdb.melrelor.purple.ShopIdEvent e) {
        if (liveSession == null || TextUtils.isEmpty(e == null ? "" : e.getShopId())) {
            return;
        }
        if (!liveSession.getShopId().equals(e.getShopId())) {
            return; // 不是当前直播间的店铺，忽略
        }
        // The session is captured so that a state arriving after a room switch is discarded.
        final LiveSource source = liveSession;
        giftQueue.loadState(source, new PurpleGiftService.StateCallback() {
            @Override
            public void onState(GiftSnapshot sess) {
                if (liveSession == null || !source.getLiveId().equals(liveSession.getLiveId())) {
                    return;
                }
                applySession(sess);
            }
        });
    }

    private void applySession(GiftSnapshot sess) {
        // A null snapshot is replaced with the empty one, so everything below sees a non-null
        // session.
        giftSession = sess == null ? GiftSnapshot.empty() : sess;
        reportSessionFlags(giftSession);
        giftPanelState = PurpleVGiftPanelState.fromSession(giftSession);
        giftPanelHelper = createGiftSessionState(giftSession);
        countdownTimer = new EchoTracker(LiveRoomState.getInstance().getUserId2(), 10000L);
        giftMaterialCache = createMaterialCache();
        predownloadGiftMaterials(giftSession);
        updateGiftEntryVisibility();
        updateLotteryEntryVisibility();
        // An open panel is refreshed in place rather than reopened.
        if (giftPanelDialog != null) {
            giftPanelDialog.setPanelState(giftPanelState);
        }
    }

    private PurpleVGiftPanelState sendGift(PurpleVGiftPanelState.Item item) {
        if (item == null) {
            return null;
        }
        // No sender means the session is not ready yet, so the send is refused and the panel
        // re-enabled.
        if (giftPanelHelper == null) {
            setPanelEnabled();
            ToastManager.appDefaultToast(getContext(), "礼物暂不可用");
            return null;
        }
        // Type 1 gifts and V-electric fallback gifts are paid from the V-electric balance. A
        // missing state or balance counts as 0, so any positive price is refused here and the
        // panel is re-enabled.
        if ((item.getGift().getGiftType() == 1 || item.getGift().isVElectricFallback())
                && item.getGift().getUnitPrice() > (giftPanelState == null || giftPanelState.getBalance() == null ? 0L : giftPanelState.getBalance().getVElectricBalance())) {
            setPanelEnabled();
            ToastManager.appDefaultToast(getContext(), "V电不足");
            return null;
        }
        // The V-coin balance is multiplied by 100 before being compared with the unit price. For
        // example, a balance of 3 gives 300, so a price of 250 passes. A price of 350 fails and
        // opens recharge with targetAmount 350. A missing state or balance counts as 0, so any
        // positive price goes to recharge.
        if ((item.getGift().getGiftType() == 3 || item.getGift().getGiftType() == 4)
                && (giftPanelState == null || giftPanelState.getBalance() == null ? 0L : giftPanelState.getBalance().getVCoinBalance()) * 100L < item.getGift().getUnitPrice()) {
            setPanelEnabled();
            openVCoinRecharge(item.getGift().getUnitPrice(), giftPanelState == null ? null : giftPanelState.getBalance());
            return null;
        }
        final String giftId = item.getGift().getGiftId();
        final PurpleVGiftSender sender = giftPanelHelper;
        final String currentLiveId = liveSession == null ? "" : liveSession.getLiveId();
        // The panel generation and live id are captured now. The async callback compares them with
        // the current values and drops a result that belongs to an earlier panel or a different
        // room.
        final int generation = panelGeneration;
        // With a send service, the sender handles the whole send synchronously and its result is
        // applied right away.
        if (sender.hasSendService()) {
            return handleSendResult(item, sender.send(giftId), sender);
        }
        // prepareSend can refuse before any request is made, for example when login or membership
        // is needed. Only SENDING continues to the network call.
        PurpleVGiftSendResult preview = sender.prepareSend(giftId);
        if (preview.getAction() != PurpleVGiftSendResult.Action.SENDING) {
            return handleSendResult(item, preview, sender);
        }
        giftQueue.sendGift(currentLiveId, giftId, new PurpleGiftService.SendCallback() {
            @Override
            public void onSent(final String sentGiftId, final GiftSendResult result) {
                // The result is handled on the uiHandler's thread. By the time the runnable runs,
                // the fragment may have lost its view or the room may have changed, so the context
                // is checked again first.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isSendContextValid(currentLiveId, generation, sender)) {
                            WdzbLog.info("[PurpleVGiftSend] stale callback ignored: liveId=" + currentLiveId + ", giftId=" + sentGiftId);
                            return;
                        }
                        PurpleVGiftSendResult sendResult = sender.completeSend(sentGiftId, result);
                        PurpleVGiftPanelState updated = handleSendResult(item, sendResult, sender);
                        if (updated != null && giftPanelDialog != null) {
                            giftPanelDialog.setPanelState(updated);
                        }
                    }
                });
            }
        });
        // While a network send is pending, null is returned. The updated state reaches the dialog
        // later through setPanelState in the posted callback.
        return null;
    }

    private boolean isSendContextValid(String liveId, int generation, PurpleVGiftSender sender) {
        return PurpleVGiftMatcher.isSameGift(
                isAdded(),
                getView() != null,
                liveId,
                liveSession == null ? null : liveSession.getLiveId(),
                generation,
                panelGeneration
        );
    }

    private PurpleVGiftPanelState handleSendResult(PurpleVGiftPanelState.Item item,
                                                   PurpleVGiftSendResult result,
                                                   PurpleVGiftSender sender) {
        // Every outcome except SENDING and SENT re-enables the panel. SENDING is still in flight,
        // and SENT dismisses the dialog instead.
        if (result.getAction() != PurpleVGiftSendResult.Action.SENDING
                && result.getAction() != PurpleVGiftSendResult.Action.SENT) {
            setPanelEnabled();
        }
        switch (result.getAction()) {
            case LOGIN_REQUIRED:
                WdLogin.getInstance().jumpToLoginPage(getActivity());
                return null;
            case OPEN_MEMBERSHIP:
                openMembershipPage();
                return null;
            case DISABLED:
            case ALREADY_SENDING:
            case FAILED:
                ToastManager.appDefaultToast(getContext(), result.getMessage());
                return null;
            case SENT:
                // The order matters: the snapshot with the reduced remaining count is built first,
                // and both the sender and the panel state are rebuilt from it.
                giftSession = sender.withGiftRemainCount(giftSession, item.getGift().getGiftId());
                giftPanelHelper = createGiftSessionState(giftSession);
                giftPanelState = PurpleVGiftPanelState.fromSession(giftSession);
                if (result.isShowToast()) {
                    ToastManager.appDefaultToast(getContext(), TextUtils.isEmpty(result.getMessage()) ? "送礼成功" : result.getMessage());
                }
                // Type 1 echoes as a plain text comment, types 3 and 4 as a large-effect message
                // (207), and every other type as a light-effect message (205).
                if (item.getGift().getGiftType() == 1) {
                    sendGiftTextEcho(item);
                } else if (item.getGift().getGiftType() == 3 || item.getGift().getGiftType() == 4) {
                    sendLargeGift(item);
                } else {
                    sendLightGift(item);
                }
                dismissPanelDialog();
                return giftPanelState;
            default:
                return null;
        }
    }

    private void setPanelEnabled() {
        if (giftPanelDialog != null) {
            giftPanelDialog.setSending(false);
        }
    }

    private void dismissPanelDialog() {
        if (giftPanelDialog == null) {
            return;
        }
        // This can run from a posted callback after the state is saved, and
        // dismissAllowingStateLoss does not throw there.
        giftPanelDialog.dismissAllowingStateLoss();
        giftPanelDialog = null;
    }

    private void sendGiftTextEcho(PurpleVGiftPanelState.Item item) {
        if (item == null) {
            return;
        }
        PurpleVGift gift = item.getGift();
        String text = com.jalnelix.android.wdb.melrelor.purple.GiftCommentMapper.formatGiftText(gift.getGiftName(), 1);
        WDTextMsg textMsg = new WDTextMsg(text);
        WDMsg msg = LiveMsgManager.getInstance().buildMsg(1, JSON.toJSONString(textMsg));
        msg.setText(text);
        msg.setGiftId(gift.getGiftId());
        msg.setGiftName(gift.getGiftName());
        msg.setGiftImage(gift.getGiftImage());
        msg.setGiftCount(1);
        msg.setToOldApp(false);
        LiveMsgManager.getInstance().sendMsg(msg);
    }

    private void sendLightGift(PurpleVGiftPanelState.Item item) {
        sendGiftEcho(item, 205);
    }

    private void sendLargeGift(PurpleVGiftPanelState.Item item) {
        sendGiftEcho(item, 207);
    }

    private void sendGiftEcho(PurpleVGiftPanelState.Item item, int msgType) {
        if (item == null) {
            return;
        }
        PurpleVGift gift = item.getGift();
        PurpleVGiftMessage echo = createEchoInfo(gift);
        echo.setMsgType(msgType);
        if (msgType == 207) {
            echo.setGiftTier(gift.getTier());
            String parentGiftId = findParentGiftId(gift.getGiftId());
            if (!TextUtils.isEmpty(parentGiftId)) {
                echo.setParentGiftId(parentGiftId);
            }
        }
        WDMsg msg = LiveMsgManager.getInstance().buildMsg(msgType, null);
        echo.setSendUserId(msg.getFromUserId());
        echo.setUserName(msg.getFromUserName());
        echo.setAvatar(msg.getFromHeadUrl());
        applyEchoToMessage(msg, echo);
        WdzbLog.info("[PurpleVGiftEcho] local send success, play before socket echo: msgId="
                + msg.getMsgId() + ", giftId=" + echo.getGiftId() + ", msgType=" + msgType
                + ", parentGiftId=" + echo.getParentGiftId() + ", giftTier=" + echo.getGiftTier()
                + ", sendUserId=" + echo.getSendUserId() + ", playLightEffect=true, playLargeEffect=true");
        // The effect plays locally before the message goes out, so the sender sees it without
        // waiting for the socket echo. The old-app text fallback is sent after the real message.
        playGiftEffect(echo, msg.getMsgId(), true, null);
        LiveMsgManager.getInstance().sendMsg(msg);
        sendOldAppFallback(gift, msgType);
    }

    private String findParentGiftId(String giftId) {
        // "" means the gift is not a sub-gift of any loaded gift, and the echo then carries no
        // parent id.
        if (TextUtils.isEmpty(giftId) || giftSession == null) {
            return "";
        }
        for (PurpleVGift parent : giftSession.getGifts()) {
            if (parent == null) continue;
            for (PurpleVGift child : parent.getSubGifts()) {
                if (child != null && giftId.equals(child.getGiftId())) {
                    return parent.getGiftId();
                }
            }
        }
        return "";
    }

    private void sendOldAppFallback(PurpleVGift gift, int msgType) {
        if (gift == null) {
            return;
        }
        WDTextMsg textMsg = new WDTextMsg("[送出了特效，可升级版本后查看]");
        WDMsg msg = LiveMsgManager.getInstance().buildMsg(1, JSON.toJSONString(textMsg));
        msg.setText("[送出了特效，可升级版本后查看]");
        // Light effects (205) mark the fallback toOldApp. Other types record their type as
        // compatMsgType instead.
        if (msgType == 205) {
            msg.setToOldApp(true);
        } else {
            msg.setCompatMsgType(msgType);
        }
        WdzbLog.info("[PurpleVGiftCompat] old app fallback sent: giftId=" + gift.getGiftId()
                + ", toOldApp=" + msg.isToOldApp() + ", compatMsgType=" + msgType
                + ", text=[送出了特效，可升级版本后查看]");
        LiveMsgManager.getInstance().sendMsg(msg);
    }

    private PurpleVGiftMessage createEchoInfo(PurpleVGift gift) {
        PurpleVGiftMessage echo = new PurpleVGiftMessage();
        echo.setLiveId(liveSession == null ? "" : liveSession.getLiveId());
        echo.setGiftId(gift.getGiftId());
        echo.setGiftName(gift.getGiftName());
        echo.setGiftImage(gift.getGiftImage());
        echo.setGiftCount(1);
        // The member flag is false when no session is loaded.
        echo.setPurpleVMember(giftSession != null && giftSession.isMember());
        echo.setPurpleVIconUrl("");
        return echo;
    }

    private void applyEchoToMessage(WDMsg msg, PurpleVGiftMessage echo) {
        if (msg == null || echo == null) {
            return;
        }
        msg.setMsgType(echo.getMsgType());
        msg.setLiveId(echo.getLiveId());
        msg.setSendUserId(echo.getSendUserId());
        msg.setUserName(echo.getUserName());
        msg.setAvatar(echo.getAvatar());
        msg.setGiftId(echo.getGiftId());
        msg.setGiftName(echo.getGiftName());
        msg.setGiftImage(echo.getGiftImage());
        msg.setGiftCount(echo.getGiftCount());
        msg.setParentGiftId(echo.getParentGiftId());
        msg.setGiftTier(echo.getGiftTier());
        msg.setPurpleVMember(echo.isPurpleVMember());
        msg.setPurpleVIconUrl(echo.getPurpleVIconUrl());
        msg.setContent(JSON.toJSONString(echo));
    }

    private void openMembershipPage() {
        dismissPanelDialog();
        String url = giftSession == null ? "" : giftSession.getMembership().getOpenUrl();
        if (getContext() == null || TextUtils.isEmpty(url)) {
            ToastManager.appDefaultToast(getContext(), "开通紫V会员后可送");
            return;
        }
        LiveNavigator.openWebPost(getContext(), url, (String) null, (HashMap) null);
    }

    private void openElectricRecharge(PurpleVGiftBalance balance) {
        String url = balance == null ? "" : balance.getVElectricUrl();
        if (getContext() == null || TextUtils.isEmpty(url)) {
            return;
        }
        LiveNavigator.openWebPost(getContext(), url, (String) null, (HashMap) null);
    }

    private void openVCoinRecharge(long targetAmount, PurpleVGiftBalance balance) {
        // A non-positive target amount or a missing recharge link does nothing, and the panel
        // stays as it is.
        if (getContext() == null || targetAmount <= 0) {
            return;
        }
        String url = balance == null ? "" : balance.getVCoinQuickRechargeUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // targetAmount is inserted before any '#' fragment so that it stays in the query string.
        // For example, "pay?a=1#/home" with 350 becomes "pay?a=1&targetAmount=350#/home", and
        // "pay" becomes "pay?targetAmount=350". Only the part before '#' is checked for an
        // existing '?'.
        String target;
        int hash = url.indexOf('#');
        if (hash >= 0) {
            String base = url.substring(0, hash);
            String frag = url.substring(hash);
            String joiner = base.contains("?") ? "&" : "?";
            target = base + joiner + "targetAmount=" + targetAmount + frag;
        } else {
            String joiner = url.contains("?") ? "&" : "?";
            target = url + joiner + "targetAmount=" + targetAmount;
        }
        // This flags the dialog to reload the balance when it resumes after the web page. The
        // reload runs through the refresh listener and refreshBalance.
        if (giftPanelDialog != null) {
            giftPanelDialog.requestRefreshOnReturn();
        }
        LiveNavigator.openTransparentWeb(getContext(), target);
    }

    private void openSpecPurchase(PurpleVGiftBalanceSpec.BalanceItem item) {
        if (item == null || getContext() == null || TextUtils.isEmpty(item.getLinkUrl())) {
            return;
        }
        if (giftPanelDialog != null) {
            giftPanelDialog.requestRefreshOnReturn();
        }
        LiveNavigator.openWebPost(getContext(), item.getLinkUrl(), (String) null, (HashMap) null);
    }

    private void refreshBalance(final PurpleVGiftPanelDialog dialog) {
        if (dialog == null || giftQueue == null || liveSession == null) {
            return;
        }
        final LiveSource source = liveSession;
        final int generation = panelGeneration;
        giftQueue.loadBalance(source, new PurpleGiftService.BalanceCallback() {
            @Override
            public void onBalance(PurpleVGiftBalance balance) {
                // The balance is applied only if this fragment, this exact dialog instance, the
                // panel generation and the live room are all unchanged since the request. It also
                // needs a loaded session to merge into.
                if (!isAdded() || isDetached() || !dialog.isAdded() || giftPanelDialog != dialog
                        || generation != panelGeneration
                        || liveSession == null || !source.getLiveId().equals(liveSession.getLiveId())
                        || giftSession == null) {
                    return;
                }
                // Every part of the current snapshot is kept except the balance. Sender and panel
                // state are then rebuilt from the merged snapshot.
                GiftSnapshot updated = new GiftSnapshot(
                        giftSession.isPvValid(),
                        giftSession.isPvActive(),
                        giftSession.getMembership(),
                        giftSession.getGifts(),
                        balance
                );
                giftSession = updated;
                giftPanelState = PurpleVGiftPanelState.fromSession(updated);
                giftPanelHelper = createGiftSessionState(updated);
                dialog.setPanelState(giftPanelState);
                WdzbLog.info("[PurpleVGift] Balance refreshed: vCoin=" + balance.getVCoinBalance()
                        + ", vElectric=" + balance.getVElectricBalance());
            }

            @Override
            public void onError(String message) {
                WdzbLog.error("[PurpleVGift] Balance refresh failed: " + message);
            }
        });
    }

    private void reportSessionFlags(GiftSnapshot sess) {
        // A null session reports both purple mode and membership as false.
        LiveMsgManager.getInstance().setPurpleMode(sess != null && sess.isPvValid(), sess != null && sess.isMember());
    }

    private void openCouponPage() {
        LiveTracker.trackStatusClick(LiveRoomState.getInstance(), "to_coupon");
        LiveDialogController.getInstance().showDialog2(getActivity().getSupportFragmentManager());
    }
}
