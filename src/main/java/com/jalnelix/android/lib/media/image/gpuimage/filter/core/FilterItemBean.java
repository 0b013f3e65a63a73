/*
 * Serializable record that links a filter id to an original path and a new local path.
 */
package com.jalnelix.android.lib.media.image.gpuimage.filter.core;

import java.io.Serializable;

public class FilterItemBean implements Serializable {

    public String filterId;

    public String originPath;

    public String newLocalPath;
}
