/*
 * Decodes a batch group-info reply into a list of IMChatGroup, one per server record and in reply
 * order. Unlike the single-group handler, it sets no distance, share URL or unread count and
 * doesn't consult the local store. The callbacks are empty for callers to override.
 */
package com.fenvolin.lib.im.handler;

import com.fenvolin.lib.im.IMChatGroup;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.wire.group.CGroupGetInfoResp;
import com.fenvolin.lib.im.wire.group.CGroupInfoDetail;
import com.fenvolin.lib.im.wire.group.CGroupSignProperty;
import com.qualator.framework.annotation.Export;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量获取群信息列表
 */
@Export
public class GroupListInfoHandler implements IMRespHandler<List<IMChatGroup>> {

    @Override
    public final List<IMChatGroup> parsePacket(Packet packet) {
        return  parseGroupInfo(packet);
    }

    @Override
    public void onSuccess(List<IMChatGroup> IMChatGroups) {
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
     * A null group list in the reply returns null and an empty one returns an empty list. Any
     * exception while decoding returns null rather than a partial list.
     */
    public List<IMChatGroup> parseGroupInfo(Packet packet) {
        List<IMChatGroup> groupList = null;
        try {
            List<CGroupInfoDetail> arrgroup = CGroupGetInfoResp.ADAPTER.decode(packet.mContent).group_infos;
            if(arrgroup != null) {
                groupList = new ArrayList<>();
                for (int i = 0; i < arrgroup.size(); i++) {
                    CGroupInfoDetail info = arrgroup.get(i);
                    IMChatGroup group = new IMChatGroup(IMUtils.convertLong(info.gid));
                    group.mName = info.name;
                    group.mHeadUrl = info.headimg;
                    group.mDescription = info.notes;
                    group.mOwner = IMUtils.convertLong(info.owner_uid);
                    group.mJoinType = IMUtils.convertInteger(info.join_type);
                    group.mMaxNumberCount = IMUtils.convertInteger(info.maxmember);

                    // The type here is only ever 0 (the server says the current user owns the
                    // group) or 1. The value 2, used for groups not stored locally, doesn't arise
                    // in this handler.
                    if(group.mOwner == IMSessionManager.getInstance().getCurrentUid()){
                        group.mGroupType = 0;
                    } else {
                        group.mGroupType = 1;
                    }
                    CGroupSignProperty signProperty = info.sign_property;
                    int official = 0;
                    if (signProperty != null) {
                        official = IMUtils.convertInteger(signProperty.official);
                    }
                    // Official only when the sign property exists and its official value is 1.
                    group.mIsOfficialSign = official == 1;

                    group.mMemberType = IMUtils.convertInteger(info.member_type);

                    groupList.add(group);
                }
                logger.d("obtain group list info success:" + groupList.toString());
            }
        } catch (Exception e) {
            logger.e("parse group info error", e);
            groupList = null;
        }
        return groupList;
    }
}
