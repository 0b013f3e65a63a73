/*
 * Serializable holder for two integers, an id and a permitUpdate value, read and written through
 * plain getters and setters; unlike several sibling requests it does not extend BaseRequest.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

public class ChangePermitRequest implements Serializable {

    private int id;
    private int permitUpdate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPermitUpdate() {
        return permitUpdate;
    }

    public void setPermitUpdate(int permitUpdate) {
        this.permitUpdate = permitUpdate;
    }
}
