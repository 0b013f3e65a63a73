/*
 * Serializable holder for one image slot: its URLs and URI, flags for add-button, uploaded and
 * delete-visible states, and a Bitmap.
 */
package com.jalnelix.expcommunity.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ReleaseBean implements Serializable {

    public String imgUrl;              //图片url
    public String transUrl;

    public boolean isAddBtn;           //是否是添加按钮
    public boolean isUploaded;         //是否上传过
    public boolean isShowDelete;

    public String imgUri;              //图片uri
    public Bitmap pressBitmap;         //压缩用的bitmap
}
