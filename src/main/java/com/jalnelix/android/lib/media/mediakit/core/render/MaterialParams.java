package com.jalnelix.android.lib.media.mediakit.core.render;

/**
 * A lookup-table filter: the table image at path is the second input the filter samples, drawn
 * at the inherited intensity.
 */
public class MaterialParams extends RenderData {

    public String getPath() {
        return getSecondarySourcePath();
    }

    public void setPath(String path) {
        setSecondarySourcePath(path);
    }
}
