/*
 * Carries the single live id that this request sends.
 */
package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

public class CheckIdentityRequest implements Serializable {
    public String liveId;
}
