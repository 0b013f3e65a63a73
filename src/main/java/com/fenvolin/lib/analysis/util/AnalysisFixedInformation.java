/*
 * Public static string fields shared process-wide; CommonUtil fills mCurProcessName, mPackageName
 * and mMainProcessName on first lookup and reads them back as a cache on later calls.
 */
package com.fenvolin.lib.analysis.util;

public class AnalysisFixedInformation {
    public static String mOs;
    public static String mMid;
    public static String mVersion;
    public static String mChannel;
    public static String mAppId;
    public static String mWidth;
    public static String mHeight;
    public static String mBrand;
    public static String mDpi;
    public static String imsi;
    public static String imei;
    public static String mac;
    public static String mCurProcessName;
    public static String mPackageName;
    public static String mMainProcessName;
}
