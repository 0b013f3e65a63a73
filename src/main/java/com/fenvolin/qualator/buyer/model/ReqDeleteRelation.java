/*
 * Serializable request carrying only the id of the user whose relation is deleted.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

/**
 * 删除好友 request
 */

public class ReqDeleteRelation implements Serializable {
    public String userId;//需要删除对象ID
}
