/*
 * Serializable pair of a PictureTemplateMaterial and a business type id string, both replaceable
 * through setters, with a factory that wraps the origin template material.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;

public class BizPicTemplateMaterial implements Serializable {

    private static final long serialVersionUID = -9219039921164033090L;

    private PictureTemplateMaterial pictureTemplateMaterial;

    private String bizTypeId;

    public BizPicTemplateMaterial(PictureTemplateMaterial pictureTemplateMaterial, String bizTypeId) {
        this.pictureTemplateMaterial = pictureTemplateMaterial;
        this.bizTypeId = bizTypeId;
    }

    public PictureTemplateMaterial getPictureTemplateMaterial() {
        return pictureTemplateMaterial;
    }

    public void setPictureTemplateMaterial(PictureTemplateMaterial pictureTemplateMaterial) {
        this.pictureTemplateMaterial = pictureTemplateMaterial;
    }

    public String getBizTypeId() {
        return bizTypeId;
    }

    public void setBizTypeId(String bizTypeId) {
        this.bizTypeId = bizTypeId;
    }

    /**
     * Wraps the material returned by PictureTemplateMaterialList.getOriginMaterial() with an empty
     * bizTypeId, building a new wrapper on each call.
     */
    public static BizPicTemplateMaterial getOriginalBizPicTempMaterial(){
        return new BizPicTemplateMaterial(PictureTemplateMaterialList.getOriginMaterial(),"");
    }

    @Override
    public String toString() {
        // Builds the text by concatenation, so the nested material prints through its own toString
        // and a null id shows as null.
        return "BizPicTemplateMaterial{" +
                "pictureTemplateMaterial=" + pictureTemplateMaterial +
                ", bizTypeId='" + bizTypeId + '\'' +
                '}';
    }
}
