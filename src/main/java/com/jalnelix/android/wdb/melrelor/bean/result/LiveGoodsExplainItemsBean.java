package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;
import java.util.List;

public class LiveGoodsExplainItemsBean implements Serializable{
    public List<LiveGoodsBean> explainItemInfoList;
}
