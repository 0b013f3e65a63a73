package com.fenvolin.lib.stat;

import java.util.Map;

/**
 * A statistics event: {@link StatParams} with the type id of the item or tab it concerns.
 */
public class StatEvent extends StatParams {

    private String typeId;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = String.valueOf(typeId);
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = super.toMap();
        if (typeId != null && typeId.length() > 0) {
            map.put("typeId", typeId);
        }
        return map;
    }
}
