package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One field the buyer filled in when ordering: a name and a text value, or pictures (format pic).
 */
public class CustomInfos implements Serializable {
    public String name;
    public String value;
    public String format;
    public ArrayList<String> imgs;
}
