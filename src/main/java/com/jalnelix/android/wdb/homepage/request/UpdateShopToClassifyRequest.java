package com.jalnelix.android.wdb.homepage.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UpdateShopToClassifyRequest implements Serializable {
    public String shopId;
    public String adsk;
    public String actionId;
}
