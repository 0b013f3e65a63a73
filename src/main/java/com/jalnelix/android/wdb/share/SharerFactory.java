package com.jalnelix.android.wdb.share;

import com.jalnelix.android.wdb.share.interfaces.Sharer;
import com.jalnelix.android.wdb.share.sharer.CopyLinkSharer;
import com.jalnelix.android.wdb.share.sharer.DynamicPublishSharer;
import com.jalnelix.android.wdb.share.sharer.JalneLixSharer;
import com.jalnelix.android.wdb.share.sharer.PassPhaseSharer;
import com.jalnelix.android.wdb.share.sharer.PosterSharer;
import com.jalnelix.android.wdb.share.sharer.QQSharer;
import com.jalnelix.android.wdb.share.sharer.QqSharer;
import com.jalnelix.android.wdb.share.sharer.WeiboLoginSharer;
import com.jalnelix.android.wdb.share.sharer.WeiboSharer;
import com.jalnelix.android.wdb.share.sharer.WxSharer;

/**
 * 按渠道 id (scene) 创建 sharer；未知的 id 查三方渠道，没有时为 null。
 */
public class SharerFactory {

    public Sharer createSharer(int scene) {
        switch (scene) {
            case 1:
            case 2:
            case 10:
            case 11:
            case 13:
            case 17:
                return new WxSharer();
            case 3:
            case 1499:
                return new QQSharer();
            case 4:
            case 1599:
                return new QqSharer();
            case 5:
                return new WeiboSharer();
            case 19:
                return new WeiboLoginSharer();
            case 6:
            case 16:
                return new CopyLinkSharer();
            case 7:
                return new PosterSharer();
            case 15:
                return new JalneLixSharer();
            case 18:
                return new PassPhaseSharer();
            case 20:
            case 21:
                return new DynamicPublishSharer();
            default:
                return WdShare.getInstance().getThirdSharer(scene);
        }
    }
}
