package com.fenvolin.qualator.buyer.account;

/**
 * The logged-in buyer as the order pages need them: ids, session ticket, names and phone.
 */
public class UserInfo {
    public String userId;
    public String buyerId;
    public String uss;
    public String userName;
    public String nickname;
    public String phone;
    public String telephone;
    public String cellphone;
}
