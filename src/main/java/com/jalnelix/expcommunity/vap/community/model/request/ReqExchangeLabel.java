package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;
import java.util.Map;

/**
 * Sends a position for each label id of one group in one request.
 */
public class ReqExchangeLabel implements Serializable {

    public long groupId;//圈id
    //key：标签ID  value：标签位置
    public Map<Long, Integer> idLocation;//静态集合 K：标签ID V：标签位置
}
