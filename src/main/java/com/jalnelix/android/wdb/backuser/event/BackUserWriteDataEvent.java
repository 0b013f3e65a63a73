package com.jalnelix.android.wdb.backuser.event;

import java.io.Serializable;
import java.util.List;

/**
 * A saying written, edited or deleted: its shop, its id, its text and its image paths, posted so
 * the lists that show it can update it.
 */
public class BackUserWriteDataEvent implements Serializable {
    public String shopId;
    public long sayId;
    public String text;
    public List<String> imgs;
}
