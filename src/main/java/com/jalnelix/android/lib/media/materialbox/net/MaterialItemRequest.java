/*
 * Request parameters that identify a single item by its effectId string.
 */
package com.jalnelix.android.lib.media.materialbox.net;

import java.io.Serializable;

public class MaterialItemRequest implements Serializable {
    public String effectId;
}
