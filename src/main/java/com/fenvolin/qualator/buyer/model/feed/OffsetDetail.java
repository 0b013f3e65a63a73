/*
 * Request bean, also serializable, holding two integer offsets, wdOffset and fxOffset, behind
 * plain getters and setters; both stay zero until set.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;

public class OffsetDetail extends BaseRequest implements Serializable {

    int wdOffset;
    int fxOffset;

    public int getWdOffset() {
        return wdOffset;
    }

    public void setWdOffset(int wdOffset) {
        this.wdOffset = wdOffset;
    }

    public int getFxOffset() {
        return fxOffset;
    }

    public void setFxOffset(int fxOffset) {
        this.fxOffset = fxOffset;
    }
}
