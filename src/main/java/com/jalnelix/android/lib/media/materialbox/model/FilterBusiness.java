/*
 * Groups the filter materials of one business type, named by the bizType inherited from
 * BaseBusiness. toString prints that type and the list as a JSON array.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义业务滤镜
 */
public class FilterBusiness extends BaseBusiness<FilterMaterial> {
    private static final long serialVersionUID = 5568065784233175067L;

    /**
     * Starts as an empty list, so the getter does not return null unless the setter is given null.
     */
    private List<FilterMaterial> materialContentList = new ArrayList<>();

    @Override
    public List<FilterMaterial> getMaterialContentList() {
        return materialContentList;
    }

    @Override
    public void setMaterialContentList(List<? extends FilterMaterial> materialContentList) {
        // The cast is unchecked and the caller's list object is kept as it is, so later changes to
        // it are seen here.
        this.materialContentList = (List<FilterMaterial>) materialContentList;
    }

    @Override
    public String toString() {
        return "BusinessFilter{"
                + "businessFilter='"
                + getBizType()
                + '\''
                + ", filterMaterials="
                + JSONArray.toJSONString(this.materialContentList)
                + '}';
    }
}
