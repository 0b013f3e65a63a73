package com.fenvolin.qualator.buyer.user;

/**
 * The logged-in buyer, for the order pages that take it from this package.
 */
public class UserInfo extends com.fenvolin.qualator.buyer.account.UserInfo {
}
