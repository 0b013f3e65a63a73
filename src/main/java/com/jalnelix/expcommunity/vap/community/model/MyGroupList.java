package com.jalnelix.expcommunity.vap.community.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable wrapper around a list of the user's groups.
 */
public class MyGroupList  implements Serializable {

    public List<MyGroupBean> groupList;

    /**
     * Returns a raw List, so callers lose the MyGroupBean element type and must cast each element.
     */
    public List getGroupList() {
        return groupList;
    }

    public void setGroupList(List<MyGroupBean> groupList) {
        this.groupList = groupList;
    }
}
