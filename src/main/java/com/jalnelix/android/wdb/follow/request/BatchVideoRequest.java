package com.jalnelix.android.wdb.follow.request;

import java.io.Serializable;
import java.util.List;

/**
 * The video ids whose public play URLs are asked for in one call.
 */
public class BatchVideoRequest implements Serializable {
    public List<String> ids;

    public void setIds(List<String> ids) {
        this.ids = ids;
    }
}
