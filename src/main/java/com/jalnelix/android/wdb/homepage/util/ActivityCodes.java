/*
 * Holds two int codes whose values equal the RequestCodes entries 58 and 4103.
 */
package com.jalnelix.android.wdb.homepage.util;

public class ActivityCodes {

    public static final int ACTIVITY_CODE_58 = 58;
    public static final int ACTIVITY_CODE_4103 = 4103;
}
