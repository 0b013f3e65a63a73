package com.fenvolin.qualator.buyer.model.footprint;

import java.io.Serializable;

/**
 * An entry of the footprint lists; targetType 3 marks a date header.
 */
public class BaseFootprintBean implements Serializable {
    private int targetType;

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }
}
