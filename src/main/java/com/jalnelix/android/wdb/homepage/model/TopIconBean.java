/*
 * Serializable holder for a top entrance icon: visibility, image, new-content flag, target URL and
 * reminder id.
 */
package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;

public class TopIconBean implements Serializable {
    //是否显示顶部入口
    public boolean showEntrance;
    public String entranceImg;
    //是否新内容标记
    public boolean hasNew;
    public String targetUrl;
    public String remindId;
}
