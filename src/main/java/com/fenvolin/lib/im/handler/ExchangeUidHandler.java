/*
 * Response handler that decodes an exchange-UID reply into a uid. Its success, error and progress
 * callbacks do nothing.
 */
package com.fenvolin.lib.im.handler;

import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.wire.user.CUserExchangeUIDResp;
import com.qualator.framework.annotation.Export;

import java.io.IOException;

@Export
public class ExchangeUidHandler implements IMRespHandler<Long> {

    /**
     * Final, so subclasses can't change how the reply is parsed.
     */
    @Override
    public final Long parsePacket(Packet packet) {
        return parseContactInfo(packet);
    }


    @Override
    public void onSuccess(Long uid) {
        //do nothing
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        //do nothing
    }

    @Override
    public void onProgress(int percent) {
        //do nothing
    }


    /**
     * Decodes the packet content and converts its uid with IMUtils.convertLong. A decode
     * IOException is logged and 0 is returned.
     */
    private Long parseContactInfo(Packet packet) {
        long uid = 0;

        try {
            uid = IMUtils.convertLong(CUserExchangeUIDResp.ADAPTER.decode(packet.mContent).uid);
        } catch (IOException e) {
            logger.e("parse get contact info error",e);
        }
        return uid;
    }
}
