package com.jalnelix.android.wdb.business.common.bean;

import java.io.Serializable;

/**
 * The buyer rights offered with a goods, handed from the goods page to the quick order dialog as
 * received (no field of it is read in the app).
 */
public class RightsInterests implements Serializable {
}
