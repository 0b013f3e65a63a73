/*
 * Carries an admin uid and a shop id for one request.
 */
package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

public class CheckAdminRequest implements Serializable {
    public String adminUid;
    public String shopId;
}
