/*
 * Carries one video record: an id, two video address strings served as high and low quality, and a
 * status where only 0 counts as success.
 */
package com.jalnelix.android.lib.media.materialbox.util;

import java.io.Serializable;

public class HomeVideoBean implements Serializable {

    public String id;
    public String f0;
    public String f20;
    public int status; // 0:成功


    public String getHighQualityVideo() {
        return f0;
    }

    public String getLowQualityVideo() {
        return f20;
    }

    public boolean getUrlSuccess() {
        return status == 0;
    }
}
