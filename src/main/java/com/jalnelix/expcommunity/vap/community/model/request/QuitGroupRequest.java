/*
 * Request extending BaseRequest whose only added state is the string circle id, reached through
 * one getter and one setter.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import com.jalnelix.vap.android.BaseRequest;

public class QuitGroupRequest extends BaseRequest {
    String id;//圈id

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
