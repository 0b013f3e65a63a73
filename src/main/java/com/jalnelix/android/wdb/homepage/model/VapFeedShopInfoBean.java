package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class VapFeedShopInfoBean implements Serializable {
    public String shopId;
    public String authorId;
    public String shopFlagUrl;
    public String authorName;
    public String authorLogo;
    public String shopLocation;
}
