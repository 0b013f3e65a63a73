/*
 * Handles two in-app targets by navigating with Nav rather than calling an external SDK. Platform
 * 20 opens a URL taken from the "forwardShare" entry of extensionInfo, and platform 21 opens the
 * dynamic-publish page with the share image attached. The forward path always posts a success or
 * failure message and ends the share; the publish path only navigates and ends it. onShare returns
 * false for every platform.
 */
package com.jalnelix.android.wdb.share.sharer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.android.wdb.share.interfaces.ShareEnd;
import com.jalnelix.android.wdb.share.model.ShareInfo;
import com.jalnelix.android.wdb.share.util.ShareUtil2;

import java.util.Map;

public class DynamicPublishSharer extends AbsSharer {

    private static final String DYNAMIC_PUBLISH_URL = "weidianbuyer://wdb/new_dynamic_publish";

    @Override
    protected boolean onShare(Context context, ShareInfo shareInfo, int platform, ShareEnd shareEnd) {
        if (platform == 20) { // 转发分享

            // Without a "forwardShare" entry there is nothing to open, so the share fails at once
            // and is ended here.
            if (shareInfo.extensionInfo != null && shareInfo.extensionInfo.get("forwardShare") != null) {
                forwardShare(context, platform, shareInfo.extensionInfo, shareEnd);
            } else {
                WDMessager.getInstance().post("platform_share_fail", platform);
                if (shareEnd != null) {
                    shareEnd.end();
                }
            }
        } else if (platform == 21) { //发微详情
            publishDynamic(context, shareInfo, shareEnd);
        }
        return false;
    }

    private void forwardShare(Context context, int platform, Map<String, Object> extensionInfo, ShareEnd shareEnd) {
        try {
            // The entry is converted to a fastjson object whatever its original form; a value that
            // does not become a JSONObject, or a missing "forwardUrl" that Uri.parse rejects,
            // throws and lands in the catch below.
            JSONObject shareObject = (JSONObject) JSON.toJSON(extensionInfo.get("forwardShare"));
            String imageShareUrl = (String) shareObject.get("forwardUrl");
            Uri uri = Uri.parse(imageShareUrl);
            Nav.from(context).toUri(uri);
            WDMessager.getInstance().post("platform_share_success", platform);
        } catch (Exception e) {
            ShareUtil2.showToast(context, "转发失败", Toast.LENGTH_SHORT);
            WDMessager.getInstance().post("platform_share_fail", platform);
        } finally {
            // Runs on success and failure alike, so this path ends the share exactly once.
            if (shareEnd != null) {
                shareEnd.end();
            }
        }
    }

    private void publishDynamic(Context context, ShareInfo shareInfo, ShareEnd shareEnd) {
        String imagePath = null;
        // Path choice: with a bitmap, a non-empty imagePath wins and otherwise the bitmap is saved
        // to a file; without one, a non-empty imageUrl wins, else imagePath is used as is,
        // possibly null.
        if (shareInfo.image != null) {
            if (!TextUtils.isEmpty(shareInfo.imagePath)) {
                imagePath = shareInfo.imagePath;
            } else {
                imagePath = ShareUtil2.saveAppLogo(context, shareInfo.image);
            }
        } else if (!TextUtils.isEmpty(shareInfo.imageUrl)) {
            imagePath = shareInfo.imageUrl;
        } else {
            imagePath = shareInfo.imagePath;
        }

        Uri.Builder builder = Uri.parse(DYNAMIC_PUBLISH_URL).buildUpon();

        // The page reads one media item: imagePath "/sdcard/a.jpg" becomes addMediaList holding a
        // one-element array with filePath "/sdcard/a.jpg" and mediaType "0", encoded into the
        // query by appendQueryParameter.
        JSONObject addMediaInfo = new JSONObject();
        addMediaInfo.put("filePath", imagePath);
        addMediaInfo.put("mediaType", "0");
        JSONArray addMediaJsonArray = new JSONArray();
        addMediaJsonArray.add(addMediaInfo);
        builder.appendQueryParameter("addMediaList", addMediaJsonArray.toJSONString());
        Nav.from(context).toUri(builder.build());
        if (shareEnd != null) {
            shareEnd.end();
        }
    }

    @Override
    public boolean isNeedDownloadImage() {
        return true;
    }

    @Override
    public String getSharerName() {
        return ShareUtil2.forwardSharerPlatform;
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

    @Override
    public void setOnShareCallbackListener(OnShareCallbackListener callback) {

    }
}
