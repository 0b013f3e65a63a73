/*
 * Serializable paging request; page starts at 0 and limit at 20 unless changed.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

/**
 * 新好友列表 Request
 */

public class ReqNewFriendList implements Serializable {
    public int page;
    public int limit = 20;
}
