package com.fenvolin.lib.im.group;

import com.fenvolin.lib.im.IMContact;

/**
 * 群里的一个成员：mId 为成员 uid，gid 为群；mIdentity 1 群主、2 管理员、其它为普通成员
 */
public class IMChatGroupMemberInfo extends IMContact {

    public long gid;
    public String sid;
    public String shopId;
    public int mIdentity;
    public int mMemberStatus;
    public String mGroupNickName;
    public boolean isOffical;
    public boolean isInnerGroup = true;

    public IMChatGroupMemberInfo(long gid, long uid) {
        super(uid);
        this.gid = gid;
    }

    @Override
    public String getName() {
        return mGroupNickName != null && mGroupNickName.length() > 0 ? mGroupNickName : mName;
    }

    @Override
    public void copyFrom(IMContact contact) {
        long ownGid = gid;
        super.copyFrom(contact);
        if (contact instanceof IMChatGroupMemberInfo) {
            IMChatGroupMemberInfo o = (IMChatGroupMemberInfo) contact;
            sid = o.sid;
            shopId = o.shopId;
            mIdentity = o.mIdentity;
            mMemberStatus = o.mMemberStatus;
            mGroupNickName = o.mGroupNickName;
            isOffical = o.isOffical;
            isInnerGroup = o.isInnerGroup;
        }
        gid = ownGid;
    }
}
