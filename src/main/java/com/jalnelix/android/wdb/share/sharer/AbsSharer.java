/*
 * Base for every sharer here: share() first reports a click event built from ShareInfo, then logs
 * and hands the same arguments to the subclass's onShare, whose result it returns. Reporting runs
 * only when ShareUtil2.hasShareKey is set or the app key equals "wdbuyer". Any exception thrown
 * while reporting, including one from a null app key, is caught and logged, so reporting can never
 * stop the share itself.
 */
package com.jalnelix.android.wdb.share.sharer;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerConfig;
import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.share.interfaces.ShareEnd;
import com.jalnelix.android.wdb.share.interfaces.Sharer;
import com.jalnelix.android.wdb.share.model.ShareInfo;
import com.jalnelix.android.wdb.share.util.ShareUtil2;

import java.util.Map;

public abstract class AbsSharer implements Sharer {

    public static final String PARAM_SEPARATOR = "_";

    /**
     * Package-visible and static, so subclasses such as QQSharer log through this same logger.
     */
    final static Logger sLogger = LoggerFactory.getLogger("AbsSharer");

    protected abstract boolean onShare(Context context, ShareInfo info, int platform, ShareEnd shareEnd);


    @Override
    public boolean share(Context context, ShareInfo info, int platform, ShareEnd shareEnd) {
        try {
            //上报点击渠道
            if (ShareUtil2.hasShareKey || ShareUtil2.currentAppKey.equals("wdbuyer")) {
                Map<String, Object> params = new NullMap<>();
                params.put(ShareUtil2.idKey, info.id);
                // type 只取分隔符前的部分
                String typeSecondField = info.type;
                // Example: "goods_detail" reports "goods"; "goods" has no separator and is kept;
                // "_" splits to an empty array, so the length check keeps "_".
                if (!TextUtils.isEmpty(info.type) && info.type.contains(PARAM_SEPARATOR)) {
                    String[] s = info.type.split(PARAM_SEPARATOR);
                    if (s.length > 0) {
                        typeSecondField = s[0];
                    }
                }
                params.put(ShareUtil2.fromKey, typeSecondField);
                params.put(ShareUtil2.shareRelationKey, ShareUtil2.shareTitle);
                params.put(ShareUtil2.channelKey, getSharerName()); // 分享面板渠道
                params.put(ShareUtil2.sceneKey, platform);
                // Sent one lower than the panel type, so panel type 3 is reported as 2, while
                // panelTypeKey below carries the raw value.
                params.put(ShareUtil2.shareTypeKey, info.sharePanelType - 1);
                if (!TextUtils.isEmpty(info.jumpUrl)) {
                    params.put(ShareUtil2.shareUrlKey, info.jumpUrl);
                }
                params.put(ShareUtil2.invokeTypeKey, info.invokeType);
                params.put(ShareUtil2.panelTypeKey, info.sharePanelType);
                WDUT.trackClickEvent(ShareUtil2.shareKey, params);
                ShareUtil2.zeroString = String.valueOf(0);
            }
        } catch (Exception e) {
            sLogger.d("not init app reporter" + e.toString());
        }

        if (LoggerConfig.isEnable()) {
            sLogger.d("share to " + getSharerName() + "." + info.toString());
        }
        return onShare(context, info, platform, shareEnd);
    }

    public abstract String getSharerName();
}
