/*
 * Serializable payload carrying the single long id of one circle state.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

public class ReqGoodTxt implements Serializable {
    public long id;//圈动态ID
}
