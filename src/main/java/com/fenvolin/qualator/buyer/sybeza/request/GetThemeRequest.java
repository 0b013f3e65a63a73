/*
 * Request bean on BaseRequest adding one field, themeCode, reachable directly or through its
 * getter and setter.
 */
package com.fenvolin.qualator.buyer.sybeza.request;

import com.jalnelix.vap.android.BaseRequest;

public class GetThemeRequest extends BaseRequest {

    public String themeCode;

    public String getThemeCode() {
        return themeCode;
    }

    public void setThemeCode(String themeCode) {
        this.themeCode = themeCode;
    }
}
