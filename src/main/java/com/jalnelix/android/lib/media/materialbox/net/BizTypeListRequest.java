/*
 * Request parameters for listing business types under a scene type id and material type id.
 */
package com.jalnelix.android.lib.media.materialbox.net;

import java.io.Serializable;

public final class BizTypeListRequest implements Serializable {
    public String sceneTypeId;
    public String materialTypeId;
}
