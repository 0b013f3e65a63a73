/*
 * Serializable holder for a single admin flag taken from a response.
 */
package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

public class CheckAdminResponse implements Serializable {
    public boolean isAdmin;
}
