/*
 * Serializable holder pairing an app download address with an examine flag.
 */
package com.jalnelix.android.wdb.business.tool.examine;

import java.io.Serializable;

public class AppExamineModel implements Serializable{
    public String apkUrl;    //应用下载地址
    public boolean examine;
}
