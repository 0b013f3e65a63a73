package com.jalnelix.android.wdb.goods.bean.description;

import java.util.List;

/**
 * Table of the description, row by row.
 */
public class DescriptionTableContent extends BaseDescriptionBean {
    public List<List<String>> rows;
}
