package com.jalnelix.android.wdb.my.thor.model.my;

import java.io.Serializable;
import java.util.List;

/**
 * The "appConf" space of the myTab exhibit: the entries of the function grid.
 */
public class MineFunctionListResponse implements Serializable {
    public Data data;

    public static class Data implements Serializable {
        public Space appConf;
    }

    public static class Space implements Serializable {
        public List<MineFunctionBean> dataList;
    }
}
