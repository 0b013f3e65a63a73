package com.fenvolin.lib.im;

/**
 * 群资料（群主、加群方式、距离、人数上限、分享链接、本人的成员类型、官方认证）；mGroupType 0 为自己建的群，
 * 1 为加入的群，2 为本地没有的群
 */
public class IMChatGroup extends IMContact {

    public long mOwner;
    public int mJoinType;
    public int mDistance;
    public int mMaxNumberCount;
    public String mShareUrl;
    public int mMemberType;
    public boolean mIsOfficialSign;
    public int mGroupType;
    public int mUnreadCount;

    public IMChatGroup(long id) {
        super(id);
    }
}
