package com.fenvolin.qualator.buyer.model.box;

/**
 * Sender or receiver of a Message. All fields stay null when absent.
 */
public class MessageUser {
    // 用户头像
    public String userHeadUrl;

    // 用户id
    public String userId;

    // 用户昵称
    public String userNickName;
}
