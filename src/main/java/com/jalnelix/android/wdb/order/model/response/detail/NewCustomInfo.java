package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * A group of buyer-filled fields under a template name.
 */
public class NewCustomInfo implements Serializable {
    public String templateName;
    public List<CustomInfos> customInfos;
}
