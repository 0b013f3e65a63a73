package com.jalnelix.expcommunity.model;

import com.jalnelix.expcommunity.vap.community.model.response.MedalBean;

import java.io.Serializable;

/**
 * Posted when a member's medal is changed: the member's user id and the medal now worn (null when it was cleared).
 */
public class MedalEvent implements Serializable {
    private String userId;
    private MedalBean bean;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public MedalBean getBean() {
        return bean;
    }

    public void setBean(MedalBean bean) {
        this.bean = bean;
    }
}
