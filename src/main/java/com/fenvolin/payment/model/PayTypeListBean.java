/*
 * Holds a list of pay type entries plus the user they belong to, with value equality over both
 * fields.
 */
package com.fenvolin.payment.model;

import java.util.ArrayList;

public class PayTypeListBean {
    /**
     * Starts empty, but being public it can be reassigned, even to null, which equals, hashCode
     * and toString all tolerate.
     */
    public ArrayList<PayTypeInfo> payTypeInfoList = new ArrayList<PayTypeInfo>();

    public UserInfo userInfo;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PayTypeListBean)) return false;

        PayTypeListBean that = (PayTypeListBean) o;

        if (userInfo != null ? !userInfo.equals(that.userInfo) : that.userInfo != null)
            return false;
        // List equality compares elements position by position, so the same entries in another
        // order make two beans unequal.
        return payTypeInfoList != null ? payTypeInfoList.equals(that.payTypeInfoList) : that.payTypeInfoList == null;

    }

    @Override
    public int hashCode() {
        int result = userInfo != null ? userInfo.hashCode() : 0;
        result = 31 * result + (payTypeInfoList != null ? payTypeInfoList.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PayTypeListBean{" +
                "payTypeInfoList=" + payTypeInfoList +
                ", userInfo=" + userInfo +
                '}';
    }
}
