/*
 * Static helpers for feed video playback on mobile data: network checks, a confirmation dialog and
 * toast for non-WiFi play, a play-count report, cover URL derivation, player-state transition
 * tests and a once-a-day guide gate. The dialog's outcome is stored under the FileUtil key
 * video_4g_toast. isFlowTipShown reads that key, and both shouldConfirmPlay and showFlowDialog
 * consult it, so confirming once suppresses later dialogs. dialogRef is static state shared by all
 * callers; it keeps a second dialog from opening while one is still referenced.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.wdb.business.common.util.NetWorkChangeUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.request.FeedAuthorIdRequest;
import melrelor.api3.ThorApiProvider;

import java.lang.ref.WeakReference;

public class VideoNetworkUtil {
    /**
     * Held weakly so the dialog can be collected; a cleared or collected reference lets
     * showFlowDialog build a new one.
     */
    private static WeakReference<CommonDialog> dialogRef;
    private boolean wifiTipShown = false;

    public interface NetworkCallback {
        void onResult(boolean isPlay4G);
    }

    /**
     * 是否可以直接播放（WIFI、已确认流量播放或无网络）
     */
    public static boolean shouldConfirmPlay() {
        // True on WiFi, on mobile data after the flow dialog's common button was pressed, or with
        // no network at all; false means a prompt is still needed.
        return NetWorkChangeUtil.isWifi()
                || (isFlowTipShown(AppUtil.getAppContext()) && NetWorkChangeUtil.isFlow())
                || !AppUtil.hasNetWork(AppUtil.getAppContext());
    }

    public static boolean checkNetwork(Context context) {
        if (!AppUtil.hasNetWork(context)) {
            ToastManager.appDefaultToast(context, R.string.wdb_homepage_net_error);
            return false;
        }
        return true;
    }

    /**
     * Returns false only when the flag is already saved. Otherwise it returns true, whether it
     * shows a dialog, finds one already referenced, or catches an exception while building it. The
     * common button saves the flag and reports false, the left button reports true without saving,
     * and both clear dialogRef.
     */
    public static synchronized boolean showFlowDialog(final Context context, final NetworkCallback callback, String content, String leftButtonText, String commonButtonText) {
        if (isFlowTipShown(context)) {
            return false;

        }
        try {
            if (dialogRef != null && dialogRef.get() != null) {
                if (dialogRef.get() != null) {
                    return true;
                }
            } else {
                CommonDialog commonDialog = CommonDialog.newInstance()
                        .setBodyText(content)
                        .setLeftButtonText(leftButtonText).setCommonButtonText(commonButtonText)
                        .setCommonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FileUtil.saveBoolean(context, "video_4g_toast", true);
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                                dialogRef.clear();
                            }
                        })
                        .setLeftBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogRef.clear();
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            }
                        });
                commonDialog.showDialog(context);
                // Assigned after showDialog, so an exception thrown while showing leaves no new
                // reference and the next call tries again.
                dialogRef = new WeakReference<>(commonDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isFlowTipShown(Context context) {
        return FileUtil.loadBoolean(context, "video_4g_toast", false);
    }

    public static boolean showPauseDialog(Context context, NetworkCallback callback) {
        return showFlowDialog(context,
                callback,
                "当前为非WIFI环境， 已为您暂停播放！", "暂停", "直接播放");
    }

    public static void showWifiToast(Context context) {
        // Shows the toast only while graph's flag is unset and then sets the flag, so repeated
        // calls toast once.
        if (graph.getInstance().isFlowToastShown()) {
            return;
        }
        ToastManager.appDefaultToast(context, "当前为非wifi环境\n注意流量消耗哦");
        graph.getInstance().setFlowToastShown(true);
    }

    public static void sendFeedAuthorRequest(long feedId, String authorId) {
        // Skips the request when feedId is 0 or authorId is empty; the callbacks ignore both
        // success and failure.
        if (feedId == 0 || TextUtils.isEmpty(authorId)) return;
        FeedAuthorIdRequest request = new FeedAuthorIdRequest();
        request.feedId = feedId;
        request.authorId = authorId;
        ThorApiProvider.getApi().addPlayCount(request, new ThorCallback<Object>() {
            @Override
            public void onFailure(ThorException e) {

            }

            @Override
            public void onSuccess(ThorStatus thorStatus, Object object) {
            }
        });
    }

    public static String toCoverUrl(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        // Replaces every /video/ segment with /cover/ and appends a suffix, so a/video/b becomes
        // a/cover/b.s_270.p0.jpg; empty or null input returns null.
        return src.replace("/video/", "/cover/").concat(".s_270.p0.jpg");
    }

    public static boolean isSetDataWithStart(VDVideoView.PlayStateParams last, VDVideoView.PlayStateParams now) {
        return last == VDVideoView.PlayStateParams.SET_DATA
                && now == VDVideoView.PlayStateParams.SET_DATA_WITH_START;
    }

    public static boolean isPreparingToPlaying(VDVideoView.PlayStateParams last, VDVideoView.PlayStateParams now) {
        return last == VDVideoView.PlayStateParams.PREPARING
                && now == VDVideoView.PlayStateParams.PLAYING;
    }

    public static boolean shouldShowGuide(Context context) {
        long lastShowTime = FileUtil.loadLong(context, "last_guide_showtime");
        long current = System.currentTimeMillis();
        // 24 * 3600 * 1000 is 86,400,000 ms and fits in an int. For example, a guide shown at time
        // T reappears at T + 86,400,001 ms, when the new time is saved and true is returned.
        if (current - lastShowTime > 24 * 3600 * 1000) {
            FileUtil.saveLong(context, "last_guide_showtime", current);
            return true;
        }
        return false;
    }
}
