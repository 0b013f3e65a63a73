/*
 * Four public request fields; the numeric ones stay zero unless assigned.
 */
package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

public class AddVCoinRequest implements Serializable{

    public String targetId;

    public int subType;

    public int type;

    public int vcoinCount;

}
