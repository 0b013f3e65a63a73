/*
 * Serializable payload carrying one string key, noted inline as a topic id.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

public class ReqDailyTopic implements Serializable {
    public String key; //话题id
}
