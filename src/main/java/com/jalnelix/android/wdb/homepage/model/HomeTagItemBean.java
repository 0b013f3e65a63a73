package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeTagItemBean implements Serializable {
    public String tag;
    public String tagBgColor;
    public String tagImage;
    public String recReason;
    public String tagId;
    public String spoor;
}
