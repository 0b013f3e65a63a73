/*
 * Tracks a server-side refresh of chain-shop contact data for the current user and shows its
 * progress in a dialog. checkRefreshStatus and showRefreshDialog read a per-uid status saved in
 * preferences, where 2 means finished. startRefresh sends a start request; on success, a delayed
 * message on a private HandlerThread runs pollRefreshProgress, which reschedules itself every
 * second until the server reports status 2 or 100 percent. Each progress response updates the
 * in-memory status and percent, stores the status and sends a broadcast. reset increments
 * resetCount so that responses to earlier requests are dropped, and it clears pending polls and
 * in-memory state.
 */
package com.fenvolin.lib.im;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.ChainShopRefreshBean;
import com.fenvolin.lib.im.ui.costomview.chainshop.ChainShopRefreshDialog;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.SystemUtils;
import melrelor.imdb.ImStorage;

public class ChainShopRefreshManager {

    /**
     * Both keys get the current uid appended, so each logged-in account keeps its own refresh
     * status and completion-dialog flag.
     */
    public static final String REFRESH_STATUS_KEY = "key_chain_shop_refresh_status_new";
    public static final String NEED_COMPLETE_DIALOG_KEY = "key_chain_shop_need_complete_dialog";

    /**
     * Message code handled by RefreshHandler; reset removes pending messages with this code to
     * stop polling.
     */
    public static final int MSG_POLL_PROGRESS = 1;

    /**
     * Set while a caller wants the dialog visible, so checkRefreshStatus and poll completion can
     * show it again; dismissDialog clears it.
     */
    private boolean dialogRequested = false;
    private boolean refreshPending = false;

    /**
     * Values from the last progress response: status 1 is running and 2 is finished; percent is
     * finishContact*100/totalContact, forced to 100 when the status is 2.
     */
    private int progressStatus = 0, progressPercent = 0;

    /** 记录后台刷新数据状态，避免重复发送请求 */
    private boolean refreshing = false;

    /**
     * Generation counter: each request captures it when sent and ignores its response if reset has
     * incremented it since; volatile so the increment is seen across threads.
     */
    private volatile int resetCount = 0;

    private RefreshHandler handler;
    private ChainShopRefreshDialog dialog;

    /**
     * Polls run on a dedicated HandlerThread started here, not on the main looper.
     */
    private ChainShopRefreshManager() {
        HandlerThread thread = new HandlerThread("ChainShopRefresh");
        thread.start();
        handler = new RefreshHandler(thread.getLooper());
    }

    /**
     * The holder class is initialised by class loading on first access, which creates the single
     * instance.
     */
    public static ChainShopRefreshManager getInstance() {
        return RefreshManagerHolder.INSTANCE;
    }

    /**
     * Returns 0 when nothing is stored for this uid, so a new account counts as not yet refreshed.
     */
    public int getRefreshStatus() {
        int status = IMUtils.getPreferenceEntry().getInt(REFRESH_STATUS_KEY
                        + IMSessionManager.getInstance().getCurrentUid(), 0);
        return status;
    }

    public void setRefreshStatus(int status) {
        IMUtils.getPreferenceEntry().putInt(REFRESH_STATUS_KEY
                + IMSessionManager.getInstance().getCurrentUid() , status);
    }

    public boolean isNeedCompleteDialog() {
        return IMUtils.getPreferenceEntry().getBoolean(NEED_COMPLETE_DIALOG_KEY
                + IMSessionManager.getInstance().getCurrentUid(), false);
    }

    public void setNeedCompleteDialog(boolean need) {
        IMUtils.getPreferenceEntry().putBoolean(NEED_COMPLETE_DIALOG_KEY
                + IMSessionManager.getInstance().getCurrentUid(), need);
    }

    public int getProgressStatus() {
        return progressStatus;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    /**
     * 登录成功之后，检查是否需要刷新联系人数据
     */
    public boolean checkRefreshStatus() {
        // Non-chain-shop sessions and finished refreshes are reported as complete at 100 percent;
        // false tells the caller no refresh handling is needed.
        if (!IMSessionManager.getInstance().isChainShop() ||
                getRefreshStatus() == 2) {
            progressStatus = 2;
            progressPercent = 100;
            return false;
        }
        // A refresh already started here sends no second request; it only shows again a dialog
        // that was requested but is hidden.
        if (refreshing) {
            // 数据已经开始在刷新了，如果弹窗存在，请求显示
            if (dialogRequested && dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            return true;
        }
        // Otherwise progress is queried once: handleProgress updates the shared fields first, then
        // this callback finishes session setup if the server already reports status 2. True is
        // returned before the response arrives.
        requestRefreshProgress(new NetworkCallbackFactory.AbsRespDefaultCallback() {
            @Override
            public void onSuccess(Object object) {
                ChainShopRefreshBean refreshBean = (ChainShopRefreshBean) object;
                if (refreshBean.status == 2) {
                    ImStorage.closeQueue();
                    // 已经完成，直接走常规登录进置过程
                    IMSessionManager.getInstance().sessionSuccessAfter();
                }
            }
        });
        return true;
    }

    /**
     * 显示刷新进度，ChainRefreshDialog
     */
    public boolean showRefreshDialog(Context context) {
        // Returns true only when a dialog for an unfinished refresh was prepared.
        if (!IMSessionManager.getInstance().isChainShop()) {
            return false;
        }
        if (getRefreshStatus() == 2) {
            // When the refresh is already finished, a dialog is shown only if an earlier request
            // stored the completion flag for this uid.
            if (isNeedCompleteDialog()) {
                dialog = new ChainShopRefreshDialog(context);
                dialog.show();
            }
            return false;
        }
        else {
            dialogRequested = true;
            // Stored in preferences, so the completion dialog can still be shown for this uid
            // after a restart.
            setNeedCompleteDialog(true);
            dialog = new ChainShopRefreshDialog(context);
            // Before login the dialog is created but not shown; checkRefreshStatus can show it
            // later while a refresh is running.
            if (IMSessionManager.getInstance().isLogin()) {
                // 如果登录
                dialog.show();
                // Status 1 with refreshing false means the server reported a running refresh but
                // no poll loop is active here, for example after checkRefreshStatus made its
                // one-time query, so polling is started.
                if (progressStatus == 1
                        && !refreshing) {
                    // 状态为刷新中但当前未在刷新，则重新开始刷新
                    startRefresh();
                }
            }
            return true;
        }
    }

    public void dismissDialog() {
        dialogRequested = false;
        // The reference is dropped only when the dialog was showing; a dialog that was created but
        // is hidden stays referenced.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void startRefresh() {
        // Set before the request so that checkRefreshStatus does not start another one; it is
        // cleared only by poll completion or reset.
        refreshing = true;
        requestStartRefresh();
    }

    private void requestStartRefresh() {
        // Captured generation, so a success that arrives after reset does not restart polling.
        final int requestResetCount = resetCount;
        RequestManager.sendThorRequest(HttpRequestFactory.chainShopRefreshStart(), new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                ImLog.debug("-lz-chain- 开始刷新连锁店数据成功");
                if (requestResetCount != resetCount) {
                    return;
                }
                scheduleNextPoll();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ImLog.debug("-lz-chain- 开始刷新连锁店数据失败 " + errorCode + errorMessage);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Sends one progress query. Responses from an older generation are dropped before any state
     * changes, and the caller's callback runs only after the fields and stored status are updated.
     */
    private void requestRefreshProgress(final NetworkCallbackFactory.AbsRespDefaultCallback progressCallback) {
        final int requestResetCount = resetCount;
        RequestManager.sendThorRequest(HttpRequestFactory.chainShopRefreshProgress(), new IRespCallback() {
            @Override
            public void onSuccess(Object result) {
                if (requestResetCount != resetCount) {
                    return;
                }
                ChainShopRefreshBean refreshBean = (ChainShopRefreshBean) result;
                handleProgress(refreshBean);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ImLog.debug("-lz-chain- 请求连锁店刷新状态失败 " + errorCode + errorMessage);
                if (requestResetCount != resetCount) {
                    return;
                }
                if (progressCallback != null) {
                    progressCallback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            public void handleProgress(ChainShopRefreshBean refreshBean) {
                progressStatus = refreshBean.status;
                // The zero check avoids division by a zero total. Example: 37 of 150 contacts
                // gives 3700/150 = 24 percent, because integer division truncates.
                if (refreshBean.finishContact == 0
                        || refreshBean.totalContact == 0) {
                    progressPercent = 0;
                }
                else {
                    progressPercent = refreshBean.finishContact * 100 / refreshBean.totalContact;
                }
                if (progressStatus == 2) {
                    progressPercent = 100;
                }
                // Storing the status lets getRefreshStatus return 2 after a restart, which skips
                // the whole flow.
                setRefreshStatus(progressStatus);
                ImLog.debug("-lz-chain- 请求连锁店刷新状态成功 当前状态 " + progressStatus);
                if (progressCallback != null) {
                    progressCallback.onSuccess(refreshBean);
                }
            }
        });
    }

    private void pollRefreshProgress() {
        requestRefreshProgress(new NetworkCallbackFactory.AbsRespDefaultCallback() {
            @Override
            public void onSuccess(Object object) {
                // Either signal ends polling: session setup continues, refreshing is cleared, and
                // the dialog is shown through the UI thread because Android views must be touched
                // there. A status other than 1 or 2 neither finishes nor reschedules, so polling
                // stops.
                if (progressStatus == 2
                        || progressPercent == 100) {
                    // 刷新结束
                    IMSessionManager.getInstance().sessionSuccessAfter();
                    refreshing = false;
                    if (dialogRequested && isNeedCompleteDialog()) {
                        SystemUtils.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && !dialog.isShowing()) {
                                    dialog.show();
                                }
                            }
                        });
                    }
                }
                else if (progressStatus == 1
                        && progressPercent < 100) {
                    // 刷新正常，则进行下一次轮询
                    scheduleNextPoll();
                }
                // Sent after every successful poll, including the last one, so receivers can read
                // getProgressStatus and getProgressPercent.
                sendProgressBroadcast();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors retry after the same one-second delay as a normal poll.
                scheduleNextPoll();
            }
        });
    }

    /**
     * Pending polls are removed and the generation is incremented before the fields are cleared,
     * so a response still in flight cannot reschedule polling or overwrite the reset values.
     */
    public void reset() {
        dismissDialog();
        handler.removeMessages(MSG_POLL_PROGRESS);
        resetCount++;
        progressStatus = 0;
        progressPercent = 0;
        refreshing = false;
    }

    private void scheduleNextPoll() {
        // One-second gap between polls; the message is handled on the HandlerThread's looper.
        handler.sendEmptyMessageDelayed(MSG_POLL_PROGRESS, 1000);
    }

    private void sendProgressBroadcast() {
        Context context = IMHelper.getInstance().getAppContext();
        Intent intent = new Intent(IMUtils.ActionUtil.notifyChainShopRefreshProgressAction(context));
        AppUtils2.sendBroadcastSafely(context, intent);
    }

    private static class RefreshManagerHolder {
        public static ChainShopRefreshManager INSTANCE = new ChainShopRefreshManager();
    }

    /**
     * Inner class so it can call pollRefreshProgress on the manager; other message codes are
     * ignored.
     */
    class RefreshHandler extends Handler {

        public RefreshHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_POLL_PROGRESS: {
                    pollRefreshProgress();
                    break;
                }
            }
        }
    }
}
