/*
 * Holds one picture-template edit, including its material, bubble, paster, filter and effect
 * settings, image layout, business type id, a segment bitmap path and nested child templates, and
 * converts it to and from a Parcel and a JSON string. writeToParcel and readFromParcel must use
 * the same field order. Fields with no fixed slot of their own are bundled into one JSON string in
 * the parcel. getJSONString and getInstanceFromJSON form a separate JSON round trip. Both formats
 * handle the child list by recursing into each PicTemplateInfo.
 */
package com.jalnelix.android.lib.media.ugckit.view.pictemplate.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.jalnelix.android.lib.media.base.IBubbles;
import com.jalnelix.android.lib.media.base.IFilterContext;
import com.jalnelix.android.lib.media.base.IPasters;
import com.jalnelix.android.lib.media.base.editcontext.IPictureTemplateInfo;
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PicTemplateInfo implements IPictureTemplateInfo, Serializable {
    private static final String TAG = "PicTemplateInfo";
    private PictureTemplateMaterial material;
    private IBubbles bubbles;
    private IPasters pasters;
    private IFilterContext filterInfo;
    private TemplateImageLayoutInfo imageLayoutInfo;
    private String bizTypeId = null;
    /**
     * Starts as an empty list so readFromJSON can append to it directly; setTemplateInfoList may
     * replace it with null, and writeToParcel and getJSONString both check for that before
     * iterating.
     */
    private List<PicTemplateInfo> templateInfoList = new ArrayList<>();
    private IFilterContext fxEffect;
    /**
     * Key under which writeToParcel stores the serialized child list inside the bundled JSON
     * string, and under which readFromJSON looks for it.
     */
    private static final String KEY_IMAGE_LAYOUT_LIST = "imageLayoutList";
    private String segmentBitmapPath;

    public PicTemplateInfo() {

    }

    public List<PicTemplateInfo> getTemplateInfoList() {
        return templateInfoList;
    }

    public void setTemplateInfoList(List<PicTemplateInfo> infoList) {
        templateInfoList = infoList;
    }

    public PictureTemplateMaterial getMaterial() {
        return material;
    }

    public void setMaterial(PictureTemplateMaterial material) {
        this.material = material;
    }

    public IBubbles getBubbles() {
        return bubbles;
    }

    public void setBubbles(IBubbles bubbles) {
        this.bubbles = bubbles;
    }

    public IPasters getPasters() {
        return pasters;
    }

    public void setPasters(IPasters pasters) {
        this.pasters = pasters;
    }

    public IFilterContext getFilterInfo() {
        return filterInfo;
    }

    public void setFilterInfo(IFilterContext filterInfo) {
        this.filterInfo = filterInfo;
    }

    public TemplateImageLayoutInfo getImageLayoutInfo() {
        return imageLayoutInfo;
    }

    public void setImageLayoutInfo(TemplateImageLayoutInfo imageLayoutInfo) {
        this.imageLayoutInfo = imageLayoutInfo;
    }

    public String getBizTypeId() {
        return bizTypeId;
    }

    public void setBizTypeId(String bizTypeId) {
        this.bizTypeId = bizTypeId;
    }

    public String getSegmentBitmapPath() {
        return segmentBitmapPath;
    }

    public void setSegmentBitmapPath(String path) {
        this.segmentBitmapPath = path;
    }

    public IFilterContext getFxEffect() {
        return fxEffect;
    }

    public void setFxEffect(IFilterContext effect) {
        this.fxEffect = effect;
    }

    @Override
    public String toString() {
        return "PicTemplateInfo{" +
                "material=" + material +
                ", bubbles=" + bubbles +
                ", pasters=" + pasters +
                ", filterInfo=" + filterInfo +
                ", imageLayoutInfo=" + imageLayoutInfo +
                ", bizTypeId='" + bizTypeId + '\'' +
                ", templateInfoList=" + templateInfoList +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is material, bubbles, pasters, filterInfo, imageLayoutInfo, bizTypeId,
        // bundled JSON string, fxEffect, and readFromParcel reads in exactly this order;
        // reordering or inserting a write shifts every later read.
        dest.writeSerializable(material);
        dest.writeParcelable(bubbles, flags);
        dest.writeParcelable(pasters, flags);
        dest.writeParcelable(filterInfo, flags);
        dest.writeValue(imageLayoutInfo);
        dest.writeString(bizTypeId);
        // Collects the child list and segmentBitmapPath into one object so they take a single
        // string slot in the parcel.
        JSONObject jsonObject = new JSONObject();
        if (templateInfoList != null && !templateInfoList.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (PicTemplateInfo info : templateInfoList) {
                // Each child becomes its own JSON string, so the array holds strings, and the
                // array is itself stored as a string under the key.
                jsonArray.add(info.getJSONString());
            }
            jsonObject.put(KEY_IMAGE_LAYOUT_LIST, jsonArray.toJSONString());
        }

        if(segmentBitmapPath != null) {
            jsonObject.put("segmentBitmapPath", segmentBitmapPath);
        }

        // readFromJSON 总是读取一个字符串，这里保持写入一个（可能为 null）
        if(!jsonObject.isEmpty()) {
            dest.writeString(jsonObject.toJSONString());
        } else {
            dest.writeString(null);
        }

        // Written after the bundled JSON string so that a failure in the earlier block can be
        // rewound to without losing this slot's position.
        dest.writeValue(fxEffect);
    }

    private void readFromJSON(Parcel in) {
        // A null string means writeToParcel had neither children nor a segment path to store.
        String jsonString = in.readString();
        if (jsonString != null) {
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            if (jsonObject.containsKey(KEY_IMAGE_LAYOUT_LIST)) {
                JSONArray jsonArray = jsonObject.getJSONArray(KEY_IMAGE_LAYOUT_LIST);
                for (int i = 0 ; i < jsonArray.size() ; i++ ) {
                    PicTemplateInfo info = new PicTemplateInfo();
                    info.getInstanceFromJSON(jsonArray.getString(i));
                    // Children are appended to the current list rather than replacing it; via the
                    // Parcel constructor that list starts empty.
                    templateInfoList.add(info);
                }
            }

            if (jsonObject.containsKey("segmentBitmapPath")) {
                segmentBitmapPath = jsonObject.getString("segmentBitmapPath");
            }

        }
    }

    /**
     * Called by CREATOR, so unparceling goes through readFromParcel.
     */
    protected PicTemplateInfo(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        try {
            // A failed material read is only logged, and reading continues from whatever position
            // the Parcel is then at.
            material = (PictureTemplateMaterial) in.readSerializable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bubbles = in.readParcelable(IBubbles.class.getClassLoader());
        pasters = in.readParcelable(IPasters.class.getClassLoader());
        filterInfo = in.readParcelable(IFilterContext.class.getClassLoader());
        // Records the position before imageLayoutInfo so that a failure in this block resets the
        // Parcel to it instead of leaving it mid-field.
        int oldPos = in.dataPosition();
        try {
            imageLayoutInfo = (TemplateImageLayoutInfo) in.readValue(TemplateImageLayoutInfo.class.getClassLoader());
            bizTypeId = in.readString();
            readFromJSON(in);
        } catch (Exception e) {
            // After a reset, imageLayoutInfo, bizTypeId and the JSON fields keep whatever values
            // they already had, and the fxEffect read starts from oldPos.
            in.setDataPosition(oldPos);
        }
        /**
         * 新添加的属性放到下面这行
         */
        int oldPos2 = in.dataPosition();
        try {
            fxEffect = (IFilterContext) in.readValue(IFilterContext.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
            // Resetting to oldPos2 leaves the Parcel where it was before the failed fxEffect read.
            in.setDataPosition(oldPos2);
        }
    }

    public String getJSONString() {
        JSONObject jsonObject = new JSONObject();
        // DisableCircularReferenceDetect makes fastjson write repeated objects in full instead of
        // as "$ref" references, which the separate parse in getInstanceFromJSON could not resolve.
        jsonObject.put("material", JSON.toJSONString(material, SerializerFeature.DisableCircularReferenceDetect));
        jsonObject.put("bubbles", JSON.toJSONString(bubbles));
        jsonObject.put("pasters", JSON.toJSONString(pasters));
        jsonObject.put("filterInfo", JSON.toJSONString(filterInfo));
        jsonObject.put("imageLayoutInfo", JSON.toJSONString(imageLayoutInfo));
        // Children are left out when the list is null or empty, so getInstanceFromJSON finds no
        // array and ends with an empty list.
        if(templateInfoList != null && templateInfoList.size() > 0) {
            JSONArray jsonArray= new JSONArray();
            for(PicTemplateInfo info : templateInfoList) {
                jsonArray.add(info.getJSONString());
            }
            jsonObject.put("templateInfoList", jsonArray);
        }
        return jsonObject.toJSONString();
    }

    public PicTemplateInfo getInstanceFromJSON(String jsonString) {
        JSONObject jsonObject = JSONObject.parseObject(jsonString);
        // Each field was stored as a nested JSON string, so it is read with getString and parsed a
        // second time into its own type.
        this.material = JSONObject.parseObject(jsonObject.getString("material"), PictureTemplateMaterial.class);
        this.bubbles = JSONObject.parseObject(jsonObject.getString("bubbles"), IBubbles.class);
        this.pasters = JSONObject.parseObject(jsonObject.getString("pasters"), IPasters.class);
        this.filterInfo = JSONObject.parseObject(jsonObject.getString("filterInfo"), IFilterContext.class);
        this.imageLayoutInfo = JSONObject.parseObject(jsonObject.getString("imageLayoutInfo"), TemplateImageLayoutInfo.class);
        JSONArray jsonArray = jsonObject.getJSONArray("templateInfoList");
        this.segmentBitmapPath = jsonObject.getString("segmentBitmapPath");
        // Unlike readFromJSON, this replaces the list, so calling it twice does not duplicate
        // children.
        templateInfoList = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            int size = jsonArray.size();
            for (int i = 0; i < size; ++i) {
                PicTemplateInfo info = new PicTemplateInfo();
                // Each child is rebuilt by the same method, so nesting of any depth is restored
                // recursively.
                templateInfoList.add(info.getInstanceFromJSON(jsonArray.getString(i)));
            }
        }
        // Returns this so a caller can write new PicTemplateInfo().getInstanceFromJSON(s) in one
        // expression.
        return this;
    }

    public static final Parcelable.Creator<PicTemplateInfo> CREATOR = new Parcelable.Creator<PicTemplateInfo>() {
        @Override
        public PicTemplateInfo createFromParcel(Parcel in) {
            return new PicTemplateInfo(in);
        }

        @Override
        public PicTemplateInfo[] newArray(int size) {
            return new PicTemplateInfo[size];
        }
    };
}
