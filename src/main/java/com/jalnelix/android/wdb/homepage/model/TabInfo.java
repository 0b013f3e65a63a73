package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TabInfo implements Serializable {
    public String title;
    public int id;
    public String tagIcon;
    public String tagBigIcon;
    public boolean imageTitle;
    public String subTitle;

    public boolean isImageTitle() {
        return imageTitle;
    }
}
