/*
 * Decodes a single-group info reply into an IMChatGroup. Its fields come from the server record,
 * while its type and unread count come from the locally stored copy. The callbacks are empty for
 * callers to override.
 */
package com.fenvolin.lib.im.handler;

import com.fenvolin.lib.im.IMChatGroup;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.db.IMGroupStore;
import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.wire.group.CGroupGetInfoResp;
import com.fenvolin.lib.im.wire.group.CGroupInfoDetail;
import com.fenvolin.lib.im.wire.group.CGroupSignProperty;
import com.qualator.framework.annotation.Export;

import java.util.List;

/**
 * 通过groupId 获取群信息
 */
@Export
public class GroupInfoHandler implements IMRespHandler<IMChatGroup> {

    @Override
    public final IMChatGroup parsePacket(Packet packet) {
        return parseGroupInfo(packet);
    }

    @Override
    public void onSuccess(IMChatGroup IMChatGroup) {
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
     * Returns null unless the reply holds exactly one group. Any exception during decoding or the
     * local lookup is logged and also gives null.
     */
    public IMChatGroup parseGroupInfo(Packet packet) {
        IMChatGroup group;
        try {
            List<CGroupInfoDetail> arrgroup = CGroupGetInfoResp.ADAPTER.decode(packet.mContent).group_infos;
            if(arrgroup != null && arrgroup.size() == 1) {
                CGroupInfoDetail info = arrgroup.get(0);
                group = new IMChatGroup(IMUtils.convertLong(info.gid));
                group.mName = info.name;
                group.mHeadUrl = info.headimg;
                group.mDescription = info.notes;
                group.mOwner = IMUtils.convertLong(info.owner_uid);
                group.mJoinType = IMUtils.convertInteger(info.join_type);
                group.mDistance = IMUtils.convertInteger(info.distance);
                group.mMaxNumberCount = IMUtils.convertInteger(info.maxmember);
                group.mShareUrl = info.share_url;
                group.mMemberType = IMUtils.convertInteger(info.member_type);
                CGroupSignProperty signProperty = info.sign_property;
                int official = 0;
                // A missing sign property counts as not official; only official == 1 sets the
                // flag.
                if (signProperty != null) {
                    official = IMUtils.convertInteger(signProperty.official);
                }
                group.mIsOfficialSign = official == 1;

                //根据本地保存的群信息判断群类型
                IMChatGroup localGroup = IMGroupStore.getInstance().getGroup(IMUtils.convertLong(info.gid));
                // The type comes from the stored copy's owner, not the fetched one: 2 if the group
                // isn't stored locally, 0 if the stored owner is the current user, and 1
                // otherwise.
                if(localGroup == null){
                    group.mGroupType = 2;
                } else if(localGroup.mOwner == IMSessionManager.getInstance().getCurrentUid()){
                    group.mGroupType = 0;
                } else {
                    group.mGroupType = 1;
                }
                // The unread count exists only locally, so it is carried over from the stored
                // group. Without a local copy it keeps IMChatGroup's default.
                if(localGroup != null) {
                    group.mUnreadCount = localGroup.mUnreadCount;
                }
                logger.d("obtain group info success:" + group.toString());
                return group;
            }
        } catch (Exception e) {
            logger.e("parse group info error", e);
        }
        return null;
    }
}
