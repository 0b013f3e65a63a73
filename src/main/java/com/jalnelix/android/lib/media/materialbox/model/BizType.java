package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;

/**
 * A business category of materials (a tab of a material panel): its id and shown name.
 */
public class BizType implements Serializable {

    /**
     * Id of the "recently used" category, which the cache puts second in every list.
     */
    public static final String USED_BIZ_TYPE_ID = "-1";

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

    public static BizType newUsedInstance() {
        BizType used = new BizType();
        used.setBizTypeId(USED_BIZ_TYPE_ID);
        used.setBizTypeName("常用");
        return used;
    }

    @Override
    public String toString() {
        return "BizType{bizTypeId='" + bizTypeId + "', bizTypeName='" + bizTypeName + "'}";
    }
}
