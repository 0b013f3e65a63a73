/*
 * Decodes a group-members reply into an ordered map from member uid to GroupMemberInfo. Because it
 * implements the raw IMRespHandler, onSuccess casts the parsed object back to that map and passes
 * it to onMembers, the hook that subclasses override.
 */
package com.fenvolin.lib.im.handler;

import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.wire.group.CGroupGetMembersResp;
import com.fenvolin.lib.im.wire.group.CGroupMemberInfo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取群成员列表 (返回结果是一个Map，Map的key 为 群成员uid，value 为群成员信息)
 */
public class GroupMembersHandler implements IMRespHandler {

    @Override
    public Object parsePacket(Packet packet) {
        return parseMembers(packet);
    }

    @Override
    public void onSuccess(Object obj) {
        onMembers((Map<Long, GroupMemberInfo>)obj);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        //子类可重写
    }

    @Override
    public void onProgress(int percent) {
        //子类可重写
    }

    public void onMembers(Map<Long, GroupMemberInfo> resultMap) {
        //子类可重写
    }


    /**
     * Final entry point that delegates to the overridable parseGroupMembers.
     */
    public final Map<Long, GroupMemberInfo> parseMembers(Packet packet) {
        return parseGroupMembers(packet);

    }

    public Map<Long, GroupMemberInfo> parseGroupMembers(Packet packet){
        Map<Long, GroupMemberInfo> resultMap = null;

        try {
            List<CGroupMemberInfo> list = CGroupGetMembersResp.ADAPTER.decode(packet.mContent).group_member_infos;
            // LinkedHashMap keeps reply order. A repeated uid replaces the earlier info but keeps
            // the position of its first entry.
            resultMap = new LinkedHashMap<>();
            for (int i = 0; i < list.size(); i++) {
                long uid = IMUtils.convertLong(list.get(i).member_uid);
                GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
                groupMemberInfo.memberType = IMUtils.convertInteger(list.get(i).member_type);
                groupMemberInfo.nickName = list.get(i).nickname;
                groupMemberInfo.silenced  = IMUtils.convertLong(list.get(i).silenced);
                resultMap.put(uid, groupMemberInfo);
            }
            logger.d("obtain group members success:" + resultMap.toString());
        } catch (Exception e) {
            // Any error, including a null member list, is logged and gives null rather than a
            // partial map.
            logger.e("parse group info error", e);
            resultMap = null;
        }
        return resultMap;
    }

    public static class GroupMemberInfo implements Serializable {
        public String nickName;
        /**
         * The default of 1 applies only to instances not filled by parsing, since parsing sets
         * this field on each entry.
         */
        public Integer memberType = 1;     //群成员类型
        public long silenced = 0;
    }

}
