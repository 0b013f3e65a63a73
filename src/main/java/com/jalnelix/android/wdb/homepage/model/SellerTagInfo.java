package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SellerTagInfo implements Serializable {
    public String tagId;
    public int cityWide;
    public String tagBgColor;
    public String tagName;
}
