/*
 * Serializable wrapper around one list of GroupStateInfo entries. The field is package-private,
 * and its getter and setter pass the list reference through unchanged.
 */
package com.fenvolin.qualator.buyer.model;

import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupStateInfo;

import java.io.Serializable;
import java.util.List;

public class HomeGroupTopicBean implements Serializable{

    List<GroupStateInfo> groupStates;

    public List<GroupStateInfo> getGroupStates() {
        return groupStates;
    }

    public void setGroupStates(List<GroupStateInfo> groupStates) {
        this.groupStates = groupStates;
    }
}
