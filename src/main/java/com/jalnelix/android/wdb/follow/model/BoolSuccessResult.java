package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.*;

import java.io.Serializable;

/**
 * 标识该操作是否成功
 */
public class BoolSuccessResult implements Serializable{
    /**
     * A primitive, so an absent value reads as false, not unknown.
     */
    public boolean success;
}
