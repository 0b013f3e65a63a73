/*
 * Request parameters for the newest materials of one scene across several material type ids, with
 * lastAccessTime sent as a String.
 */
package com.jalnelix.android.lib.media.materialbox.net;

import java.io.Serializable;
import java.util.List;

public final class MaterialNewestRequest implements Serializable {
    public String sceneTypeId;
    public List<String> materialTypeIdList;
    public String lastAccessTime;
}
