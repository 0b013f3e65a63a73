/*
 * Serializable wrapper around a list of group tag entries, reached through a getter and setter.
 */
package com.jalnelix.expcommunity.vap.community.model;

import java.io.Serializable;
import java.util.List;

public class FindGroupTagBean  implements Serializable {

    List<FindGroupTagInfo> tags;

    public List<FindGroupTagInfo> getTags() {
        return tags;
    }

    public void setTags(List<FindGroupTagInfo> tags) {
        this.tags = tags;
    }
}
