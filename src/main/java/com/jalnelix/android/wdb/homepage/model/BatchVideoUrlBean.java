package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BatchVideoUrlBean implements Serializable {
    public List<HomeVideoBean> videosList;
    public int tabType;
}
