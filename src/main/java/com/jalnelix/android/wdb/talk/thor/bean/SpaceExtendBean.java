package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

/**
 * An entry card of a space's page: title, subtitle, image and the page it opens.
 */
public class SpaceExtendBean implements Serializable {
    public int type;
    public String title;
    public String subTitle;
    public String imageUrl;
    public String jumpUrl;
}
