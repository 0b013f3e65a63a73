/*
 * Decodes a group share-URL reply and returns its share_url. The callbacks are empty for callers
 * to override.
 */
package com.fenvolin.lib.im.handler;

import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.wire.group.CGroupGetShareUrlResp;
import com.fenvolin.lib.log.Logger;
import com.qualator.framework.annotation.Export;

/**
 * 获取群分享的 url
 */
@Export
public class GroupShareHandler implements IMRespHandler<String> {

    /**
     * Own logger instance, taken from the IMUtils default.
     */
    private Logger logger = IMUtils.getDefaultLogger();

    @Override
    public final String parsePacket(Packet packet) {
        return parseGroupShareUrl(packet);
    }

    @Override
    public void onSuccess(String url) {
        //留给调用者自己重写
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        //留给调用者自己重写
    }

    @Override
    public void onProgress(int percent) {
        //留给调用者自己重写
    }

    /**
     * Any decoding exception is logged and yields null. Otherwise share_url is returned as
     * decoded.
     */
    public String parseGroupShareUrl(Packet packet) {
        String shareUrl = null;
        try {
            final CGroupGetShareUrlResp resp = CGroupGetShareUrlResp.ADAPTER.decode(packet.mContent);
            shareUrl = resp.share_url;
            logger.d("obtain group share url success, url:"+resp.share_url);
        } catch (Exception e) {
            logger.e("parse group share info error", e);
        }
        return shareUrl;
    }

}
