package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;

/**
 * A business category of materials (a tab of a material panel): its id and shown name.
 */
public class BizType implements Serializable {

    private String bizTypeId;
    private String bizTypeName;

    public String getBizTypeId() {
        return bizTypeId;
    }

    public void setBizTypeId(String bizTypeId) {
        this.bizTypeId = bizTypeId;
    }

    public String getBizTypeName() {
        return bizTypeName;
    }

    public void setBizTypeName(String bizTypeName) {
        this.bizTypeName = bizTypeName;
    }

    @Override
    public String toString() {
        return "BizType{bizTypeId='" + bizTypeId + "', bizTypeName='" + bizTypeName + "'}";
    }
}
