/*
 * Serializable card descriptor holding type strings, an md5 string, a remote url and a local file
 * path.
 */
package com.jalnelix.android.lib.vdynamic.card.model;

import java.io.Serializable;

public class CardInfo implements Serializable {
    public String frontType;

    public String type;

    public String md5;

    public String url;

    // the local path
    public String filePath;
}
