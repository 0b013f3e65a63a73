/*
 * Serializable bean holding one flag, withUt, which starts false and is read through getWithUt.
 */
package com.fenvolin.qualator.buyer.sybeza.data;

import java.io.Serializable;

public class SybeZaWithUt implements Serializable {

    /***
     * 是否需要上报ut
     */
    private boolean withUt;

    public boolean getWithUt() {
        return withUt;
    }

    public void setWithUt(boolean withUt) {
        this.withUt = withUt;
    }
}
