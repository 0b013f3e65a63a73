package com.jalnelix.android.wdb.footprint.request;

import java.io.Serializable;

/** Clears all footprints of one kind. */
public class FootprintClearRequest implements Serializable {
    private int footerType;

    public int getFooterType() {
        return footerType;
    }

    public void setFooterType(int footerType) {
        this.footerType = footerType;
    }
}
