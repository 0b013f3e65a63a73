package com.jalnelix.android.lib.sybeza.data;

import java.io.Serializable;

/**
 * Config flag SybeZaWithUt: whether page properties go along with trick urls.
 */
public class SybeZaWithUt implements Serializable {

    private boolean withUt;

    public boolean getWithUt() {
        return withUt;
    }

    public void setWithUt(boolean withUt) {
        this.withUt = withUt;
    }
}
