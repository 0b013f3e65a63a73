package com.fenvolin.lib.im;

/**
 * 最近联系人列表底部“猜你喜欢”的一项（推荐的商品、店铺或标题）：联系人类型 9999，由推荐位的列表行显示，
 * 不是真的会话，不进会话管理
 */
public class IMGUFConversation extends IMConversation {

    public static final int CONTACT_TYPE_GUF = 9999;

    private final int mIndex;
    private final Object mData;

    public IMGUFConversation(int index, Object data) {
        super(createParticipant(index), 0);
        mIndex = index;
        mData = data;
    }

    private static IMContact createParticipant(int index) {
        IMContact contact = new IMContact(-1L - index);
        contact.setContactType(CONTACT_TYPE_GUF);
        return contact;
    }

    /**
     * 在底部推荐里的位置，从 0 起
     */
    public int getIndex() {
        return mIndex;
    }

    public Object getData() {
        return mData;
    }
}
