/*
 * Fetches a pass phrase from the server using the "passPhase" parameters in extensionInfo and
 * copies it to the clipboard. onShare stores the context, platform id, parameters and ShareEnd in
 * fields, then requests at once when the user is logged in or opens the login page. In that case
 * the share container must call onActivityResult, which resumes the request from the stored
 * fields. Server results post a success or failure message and end the share; the
 * missing-parameter and still-logged-out paths end it without posting.
 */
package com.jalnelix.android.wdb.share.sharer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.share.ShareUrlService;
import com.jalnelix.android.wdb.share.WdShare;
import com.jalnelix.android.wdb.share.interfaces.IShareContainerLife;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.android.wdb.share.interfaces.ShareEnd;
import com.jalnelix.android.wdb.share.model.PassPhaseResponse;
import com.jalnelix.android.wdb.share.model.ShareInfo;
import com.jalnelix.login.WdLogin;

import java.util.Map;

public class PassPhaseSharer extends AbsSharer implements IShareContainerLife {

    /**
     * Passed as the login page request code; onActivityResult does not compare it and decides only
     * by login state.
     */
    public static final int REQUEST_CODE_LOGIN = 9801;

    private Context mContext;

    private int mPlatformId;

    @Override
    protected boolean onShare(Context context, ShareInfo info, int platform, ShareEnd shareEnd) {
        // Kept in fields because the asynchronous callbacks read them when they run, so a later
        // onShare call on the same instance changes what an earlier pending request reports.
        mContext = context;
        mPlatformId = platform;
        if (info.extensionInfo != null && info.extensionInfo.get("passPhase") != null) {
            this.mShareEnd = shareEnd;
            this.mParams = (Map<String, Object>) info.extensionInfo.get("passPhase");
            if (WdLogin.getInstance().isLogin()) {
                requestPassPhrase(this.mParams, shareEnd);
            } else {
                WdLogin.getInstance().jumpToLoginPageForResult(context, REQUEST_CODE_LOGIN);
            }
        } else {
            ToastManager.appDefaultToast(context, "口令复制失败，请稍后重试");
            shareEnd.end();
        }

        return false;
    }

    private void requestPassPhrase(Map<String, Object> params, final ShareEnd shareEnd) {
        // Asynchronous: the result comes back through the callback below, which is the only place
        // this path ends the share.
        ThorManager.getInstance().getService(ShareUrlService.class).fetchPassPhrase(
                params, new ThorCallback<PassPhaseResponse>() {
                    @Override
                    public void onSuccess(ThorStatus status, PassPhaseResponse passPhaseResponse) {
                        handleResponse(status, passPhaseResponse);
                    }

                    // status is ignored. A null or empty response shows the failure toast in
                    // copyPassPhrase and posts a failure.
                    public void handleResponse(ThorStatus status, PassPhaseResponse passPhaseResponse) {
                        // The message choice below uses the same null-or-empty test as
                        // copyPassPhrase, so the toast and the posted result agree.
                        copyPassPhrase(mContext, passPhaseResponse);
                        if (passPhaseResponse == null || TextUtils.isEmpty(passPhaseResponse.passPhase)) {
                            WDMessager.getInstance().post("platform_share_fail", mPlatformId);
                        } else {
                            WDMessager.getInstance().post("platform_share_success", mPlatformId);
                        }
                        if (shareEnd != null) {
                            shareEnd.end();
                        }
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        // A transport or server failure: logged under the sharer name, then
                        // handled like an empty response, with the failure toast shown here.
                        Log.e(getSharerName(), String.valueOf(e.getDescription()));
                        WDMessager.getInstance().post("platform_share_fail", mPlatformId);
                        ToastManager.appDefaultToast(mContext, "口令复制失败，请稍后重试");
                        if (shareEnd != null) {
                            shareEnd.end();
                        }
                    }
                });
    }

    /**
     * Uses no instance state, only the context and response; WdShare receives both a success and a
     * failure toast text.
     */
    public static void copyPassPhrase(Context context, PassPhaseResponse passPhaseResponse) {
        if (passPhaseResponse == null || TextUtils.isEmpty(passPhaseResponse.passPhase)) {
            ToastManager.appDefaultToast(context, "口令复制失败，请稍后重试");
            return;
        }
        WdShare.getInstance().shareToClipboard(context, passPhaseResponse.passPhase,
                "已复制口令，快去分享给朋友吧", "口令复制失败，请稍后重试");
    }

    @Override
    public String getSharerName() {
        return "PassPhaseSharer";
    }

    @Override
    public boolean isNeedDownloadImage() {
        return false;
    }

    @Override
    public int shareType() {
        return 0;
    }

    @Override
    public int shareRes() {
        return 0;
    }

    @Override
    public String shareName() {
        return null;
    }

    /**
     * Set by onShare only when parameters exist, and read again by onActivityResult after the
     * login page returns.
     */
    private Map<String, Object> mParams;

    private ShareEnd mShareEnd;

    @Override
    public void setOnShareCallbackListener(OnShareCallbackListener callback) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored; if the user is now logged in the stored request
        // resumes, otherwise the share just ends without posting a message.
        if (WdLogin.getInstance().isLogin()) {
            requestPassPhrase(mParams, mShareEnd);
        } else if (mShareEnd != null){
            mShareEnd.end();
        }
    }


}
