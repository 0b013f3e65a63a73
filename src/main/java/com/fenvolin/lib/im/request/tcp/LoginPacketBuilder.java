package com.fenvolin.lib.im.request.tcp;

import com.fenvolin.lib.im.IMConstants;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.packet.PacketConstants;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.wire.user.CUserLoginReq;

import okio.ByteString;

/**
 * 登录包（scope user、子命令 login）：首次用账号凭据登录，之后用上次拿到的 im_token
 */
public class LoginPacketBuilder {

    private static Packet packet(CUserLoginReq req) {
        Packet packet = new Packet();
        packet.mCmdOfCsHeader = PacketConstants.CsCmd.CMD_ID_1;
        packet.mCmdOfPBHeader = PacketConstants.ScopeName.USER;
        packet.mSubCmd = PacketConstants.CmdName.LOGIN;
        packet.mShouldWaitConnection = false;
        packet.mContent = ByteString.of(req.encode());
        return packet;
    }

    private static CUserLoginReq.Builder base(IMConstants.LoginUserType userType) {
        CUserLoginReq.Builder b = new CUserLoginReq.Builder();
        b.user_type = userType == null ? null : userType.getValue();
        b.source_type = IMUtils.getSourceType(IMHelper.getInstance().getAppContext()).getValue();
        return b;
    }

    public static Packet build(IMConstants.LoginUserType userType, String imToken) {
        CUserLoginReq.Builder b = base(userType);
        b.im_token = imToken;
        return packet(b.build());
    }

    public static Packet build(IMConstants.LoginUserType userType, String userID, String duid, String kduss,
                               String userToken) {
        CUserLoginReq.Builder b = base(userType);
        b.user_id = userID;
        b.duid = duid;
        b.kduss = kduss;
        b.token = userToken;
        return packet(b.build());
    }
}
