/*
 * Holds Android application package names as string constants, one per app, so other code can
 * compare against or target a known package.
 */
package com.jalnelix.login.constants;

public class AppPackageName {
    public static final String BUYER_PACKAGE = "com.fenvolin.qualator.buyer";
    public static final String GEILI_FENVOLIN_PACKAGE = "com.geili.fenvolin";
    public static final String BRAND5_PACKAGE = "com.chunfen.brand5";
    public static final String HAIDAI_PACKAGE = "com.fenvolin.haidai";
    public static final String CAMPUS_PACKAGE = "com.jalnelix.campus";
    public static final String TUWEN_PACKAGE = "com.jalnelix.tuwen";
}
