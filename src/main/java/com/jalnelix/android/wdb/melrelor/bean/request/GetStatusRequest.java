/*
 * Carries the single app key that this request sends.
 */
package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

public class GetStatusRequest implements Serializable{
    public String appKey;
}
